package com.ZalmeTro;

import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches every item of the signed-in account's Watch Later playlist, page by page, then replaces
 * the activity's video list with the result.
 */
class AsyncLoadVideos extends CommonAsyncTask {

   private List<PlaylistItem> videos;

	AsyncLoadVideos(GoShowActivity activity) {
		super(activity);
	    videos = new ArrayList<PlaylistItem>();
	}

  @Override
  protected void doInBackground() throws IOException {
    // Get the related playlists of the user's own channel.
    YouTube.Channels.List listRequest = client.channels().list("contentDetails");

    // Restricts the query to the channel owned by the account the client's credential is
    // authorized for.
    listRequest.setMine(true);
    // Partial response: only the fields read below are returned, which keeps the payload small.
    listRequest.setFields("items/contentDetails,nextPageToken,pageInfo");

    Log.d("Unity", "Requesting channel...");
    ChannelListResponse listResponse = listRequest.execute();

    List<Channel> channels = listResponse.getItems();
    if (channels != null && !channels.isEmpty()) {
        Log.d("Unity", "Requesting playlist...");
        String playlistId = channels.get(0).getContentDetails().getRelatedPlaylists().getWatchLater();

        // Clear any previously found videos.
        videos.clear();

        // Get the list of videos in the 'Watch Later' playlist.
        YouTube.PlaylistItems.List playlistItemsRequest = client.playlistItems().list("id,contentDetails,snippet");
        playlistItemsRequest.setPlaylistId(playlistId);
        playlistItemsRequest.setFields(
            "items(contentDetails/videoId,snippet/title,snippet/thumbnails),nextPageToken,pageInfo");

        // An empty token requests the first page. The loop ends when a response carries no
        // nextPageToken, so all pages are appended in order.
        String nextToken = "";

        // Call the API one or more times to retrieve all items in the list. As long as the API
        // response returns a nextPageToken, there are still more items to retrieve.
        do {
        	Log.d("Unity", "Requesting playlist segment...");
            playlistItemsRequest.setPageToken(nextToken);
            PlaylistItemListResponse playlistItemResult = playlistItemsRequest.execute();

            videos.addAll(playlistItemResult.getItems());

            nextToken = playlistItemResult.getNextPageToken();
        } while (nextToken != null);
    }
  }

  @Override
  protected void onPostExecute(Boolean success) {
      Log.d("Unity", "Async task complete.");

      // The activity's list is refilled in place rather than replaced, so anything holding a
      // reference to activity.videos sees the new items.
      activity.runOnUiThread(new Runnable(){
          public void run() {
		      activity.videos.clear();
		      activity.videos.addAll(videos);
		      activity.onVideosRefreshed();
          }
      });
  }

  static void run(GoShowActivity activity) {
      new AsyncLoadVideos(activity).execute();
  }
}
