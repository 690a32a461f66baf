// Stand-in for Unity's UnityPlayer: the engine is not rebuilt here. UnitySendMessage prints each
// message and keeps it in messages, where the example and the tests read what the plug-in sent.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Each message sent, as object.method(argument). */
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage(String object, String method, String argument) {
        String message = object + "." + method + "(" + argument + ")";
        System.out.println("UnitySendMessage " + message);
        messages.add(message);
    }
}
