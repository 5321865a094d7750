/*
 * Lists the videos in the media store whose file path lies inside the chosen save folder, one row
 * per video, and offers open, delete, share and details actions for each row. onCreateView reads
 * the save folder from the "location" preferences and either starts LoadVideosTask at once or
 * waits for the storage permission result. LoadVideosTask swaps in a fresh videoItems list and
 * shows a blocking progress dialog, fills the list from a MediaStore query in the background, then
 * binds a VideoListAdapter to it. Tapping a row records selectedPosition and opens
 * showOptionsDialog. The option handlers and the delete dialog all read videoItems at
 * selectedPosition, so that index must still point at the tapped row when they run.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AlbumWiseVideosFragment2 extends androidx.fragment.app.Fragment implements View.OnClickListener {
    ListView listView;
    VideoListAdapter videoAdapter;
    /**
     * Replaced by each load and handed by reference to the adapter, so removing an entry here and
     * calling notifyDataSetChanged updates the visible list.
     */
    ArrayList<VideoItem> videoItems;
    String bucketName;
    /**
     * Index into videoItems of the row last tapped; set in the row click listener and read by
     * every option and by the delete dialog.
     */
    int selectedPosition;
    ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Read in onCreateView; the load itself uses folderPath, which LoadVideosTask reads again from
     * the same preference.
     */
    String saveLocation;
    String openLabel;
    String shareLabel;
    String detailsLabel;
    String deleteLabel;
    String selectedFilePath = null;
    View rootView;
    /**
     * Written on the background thread of LoadVideosTask and used to build the path filter for the
     * query.
     */
    private String folderPath;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 100;

    public AlbumWiseVideosFragment2() {
    }

    /**
     * Picks the largest power of 1024 not above size by taking the floor of its base-1024
     * logarithm. For 1,572,864 bytes the log is about 2.06, so the group is 2 and 1,572,864 /
     * 1,048,576 = 1.5 gives "1.5 MB"; 500 bytes gives group 0 and "500 B".
     */
    public static String formatFileSize(long size) {

        // Zero and negative sizes return early, because log10 of them is not a finite value and
        // could not index units.
        if(size <= 0) return "0";

        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };

        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];

    }

    /**
     * Builds the yes/no confirmation. Yes deletes the file behind selectedPosition, asks the media
     * scanner to rescan that path so the media store can drop its entry, then removes the row and
     * refreshes the adapter.
     */
    private androidx.appcompat.app.AlertDialog createDeleteDialog() {
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.deleteoption))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(videoItems.get(selectedPosition).getPath());
                        String fname=(videoItems.get(selectedPosition).getPath());
                        String fnamelastslsh = fname.substring(fname.lastIndexOf("/") + 1);
                        String result = fnamelastslsh.substring(0,fnamelastslsh.lastIndexOf('.'));
                        // The file is deleted only when it exists, but the row is removed from the
                        // list either way.
                        if (file.exists()) {
                            file.delete();
                        }
                        MediaScannerConnection.scanFile(getActivity(), new String[] { file.toString() }, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                    }
                                });
                        // The path is read before this removal, because removing shifts every
                        // later entry down by one index.
                        videoItems.remove(selectedPosition);
                        videoAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_album_wise_videos, container, false);
        // When "changed_loc" has never been saved, the default is the AudioVideoMixer folder at
        // the root of external storage.
        SharedPreferences pref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        String finalpath = Environment.getExternalStorageDirectory() + "/AudioVideoMixer";
        saveLocation = pref.getString("changed_loc", finalpath);
        listView = (ListView) rootView.findViewById(R.id.album_wise_images_gridview);
        openLabel = getResources().getString(R.string.Open);
        shareLabel = getResources().getString(R.string.Share);
        detailsLabel = getResources().getString(R.string.Deteils);
        deleteLabel = getResources().getString(R.string.delete);

        bucketName = "AudioVideoMixer";

        // Below Android M, storage permission is granted at install time, so the videos are loaded
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE);
                // Requested through the fragment, so the answer arrives in this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }  else {
                LoadVideosTask task = new LoadVideosTask();
                task.execute();
            }
        } else {
            LoadVideosTask task = new LoadVideosTask();
            task.execute();
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 100 is handled. An empty grantResults array, as when the request is
        // interrupted, counts as a denial and closes the activity.
        switch(requestCode) {
            case permissionRequestCode:
                // Load the videos once storage access is granted, otherwise close the screen.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    new LoadVideosTask().execute();
                } else{
                    getActivity().finish();
                }
                return;
        }
    }


    /**
     * Keeps the list reference it is given rather than a copy, so its count follows later changes
     * to videoItems.
     */
    public class VideoListAdapter extends BaseAdapter {

        private ArrayList<VideoItem> items;
        private Context context;

        public VideoListAdapter(Context context, ArrayList<VideoItem> items){
            this.context = context;
            this.items = items;
        }


        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag. The views are looked
         * up only when a row is first inflated, and the data and click listener are bound again on
         * every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if(convertView == null){
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.album_wise_video_single2, null);

                holder.titleView = (TextView)convertView.findViewById(R.id.title);
                holder.durationView = (TextView)convertView.findViewById(R.id.durations);
                holder.dateView = (TextView)convertView.findViewById(R.id.date);
                holder.sizeView = (TextView)convertView.findViewById(R.id.size);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbimage);
                holder.thumbOverlay = (ImageView) convertView.findViewById(R.id.imageView55);
                holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.ll1);
                itemLayout = (RelativeLayout)convertView;

                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            VideoItem item = (VideoItem)getItem(position);

            if(item.getPath() != null){

                Uri uri = Uri.fromFile(new File(item.getPath()));

                // Picasso loads the video file's URI as a 200×200 center-cropped thumbnail and
                // shows the placeholder drawable until it is ready.
                Picasso.with(getActivity()).load(uri)
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                        .into(holder.thumbImage);
            }

            holder.titleView.setText(item.getTitle());
            String filePath = item.getPath();
            File file = new File(filePath);
            // File.lastModified returns 0 for a missing file, so such a row shows the epoch date
            // and time.
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat sdfDate = new SimpleDateFormat("MMMM dd, yyyy");
            String getDate = sdfDate.format(lastModDate);

            // A 12-hour clock with an AM/PM marker, for example "03:07 PM".
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aaa");
            String getTime = sdfTime.format(lastModDate);

            holder.dateView.setText(getDate);
            holder.sizeView.setText(formatFileSize(item.getSize()));

            String duration = formatDuration(item.getDuration());
            holder.durationView.setText(duration);
            holder.titleView.setText(item.getTitle());

            holder.timeView.setText(getTime);
            holder.durationView.setText(duration);

            /*
             *   - listener when a item is clicked
             */
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is rebuilt on each bind, so a recycled row always reports its
                    // current position.
                    selectedPosition = position;
                    selectedFilePath = items.get(position).getPath();
                    showOptionsDialog();
                }
            });

            return convertView;
        }

        /**
         *   - root layout of the most recently inflated row.
         */
        RelativeLayout itemLayout;

        /**
         * Caches the row's child views so getView can skip findViewById on recycled rows.
         */
        class ViewHolder{
            TextView titleView;
            TextView sizeView, durationView, dateView, timeView;
            ImageView thumbImage, selectImage,thumbOverlay;
            RelativeLayout itemContainer;
        }


    }

    /*
     *  - This method will transform the total milliseconds to
     *    `hours`, `minutes` and `seconds`
     *  @param: {long} - total milliseconds of a video
     *
     * @return: {String} - returns a time string value which contains its hours,minutes and seconds
     */
    public String formatDuration(long duration) {
        // For 3,725,000 ms: 1 hour, 62 minutes % 60 = 2, and 3,725 seconds % 60 = 5, giving
        // "01:02:05".
        int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    @Override
    public void onClick(View view) {
        if (selectedItems.size() != 0) {

        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. The work
     * is split into loadVideos and onLoadFinished, which those callbacks simply delegate to.
     */
    public class LoadVideosTask extends AsyncTask<String, String, String>{

        private ProgressDialog progressDialog;

        /**
         * Queries the external video table for files under the save folder, newest first. For each
         * row it makes a second query on the thumbnails table and builds a VideoItem from both
         * cursors, appending it to videoItems.
         */
        protected String loadVideos(String... params){

            try {
                SharedPreferences pref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
                String finalpath = Environment.getExternalStorageDirectory() + "/AudioVideoMixer";
                folderPath = pref.getString("changed_loc", finalpath);

                // The last path segment is the folder name, for example
                // "/storage/emulated/0/AudioVideoMixer" gives "AudioVideoMixer".
                String lastSegment = folderPath.substring(folderPath.lastIndexOf('/') + 1);
                final String FOLDER_NAME = lastSegment.trim();
                File file = new File(folderPath);

                Context mContext = getActivity();
                @SuppressLint("InlinedApi") final String[] columns = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.VideoColumns.SIZE
                };

                @SuppressLint("InlinedApi") final String[] thumbnailsColumns = {
                        MediaStore.Video.Thumbnails.DATA
                };
                // Newest first by the date the video was taken.
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                // Only videos stored inside the chosen save folder
                final String selectionStatement = "bucket_id !=" + 0 + " AND " + MediaStore.Video.Media.DATA + " LIKE ?";
                // Rebuilds the folder path from its parent and trimmed name and appends "/%". For
                // "/sdcard/Mixer" the pattern is "/sdcard/Mixer/%", which matches every file under
                // that folder, including those in subfolders.
                final String[] selectionArgs = { file.getParent() + "/" + FOLDER_NAME + "/%" };
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        selectionStatement,
                        selectionArgs,
                        orderBy
                );

                assert cursor != null;
                // An empty result adds nothing, so the list stays empty and the adapter shows no
                // rows.
                if (cursor.moveToFirst()) {
                    do {
                        final int videoID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        Cursor thumbnailsCursor = getActivity().getContentResolver().query(
                                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumbnailsColumns,
                                "1=" + videoID,
                                null,
                                null
                        );

                        VideoItem item = new VideoItem(cursor, thumbnailsCursor, mContext);
                        videoItems.add(item);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


        /**
         * Runs on the UI thread after the background load. It closes the progress dialog and binds
         * a new adapter over the list that was just filled.
         */
        protected void onLoadFinished(String data){

            try {
                progressDialog.cancel();
                videoAdapter = new VideoListAdapter(getActivity(), videoItems);
                listView.setAdapter(videoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        protected String doInBackground(String... params){
            return loadVideos(params);
        }

        protected void onPostExecute(String data){
            onLoadFinished(data);
        }

        /**
         * A new list is created before each load so a reload does not append to the previous
         * results. The progress dialog cannot be cancelled, so it stays up until onLoadFinished
         * closes it.
         */
        protected void onPreExecute(){
            videoItems = new ArrayList<>();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.loading_videos));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The index of the chosen item maps to the array order: 0 open, 1 delete, 2 share, 3 details.
     * Open and share build a FileProvider content URI with the authority package name plus
     * ".provider", then fall through to the shared read-grant and startActivity. Delete, details
     * and any other index return early.
     */
    public void showOptionsDialog(){
        /*
         * - Options offered for the selected video.
         */
        String[] openOption = new String[]{openLabel, deleteLabel, shareLabel, detailsLabel};

        androidx.appcompat.app.AlertDialog.Builder optionDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        optionDialog.setTitle(R.string.SelectOption);
        optionDialog.setCancelable(true);
        optionDialog.setItems(openOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if(which == 0){
                    String filePath = videoItems.get(selectedPosition).getPath();
                    Uri path_share = androidx.core.content.FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName()+".provider", new File(filePath));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path_share,"video/*");
                    // setFlags replaces any flags set so far; the read-permission grant is added
                    // later with addFlags, so both are kept.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else if (which == 3){
                    String filePath = videoItems.get(selectedPosition).getPath();
                    File file = new File(filePath);
                    String name = file.getName();
                    String location = file.getAbsolutePath();
                    // Whole megabytes with integer division: 1,572,864 bytes shows "1 MB", and
                    // anything under 1 MB shows "0 MB".
                    String size = String.valueOf(file.length() / 1024 / 1024)+" MB";
                    Date lastModDate = new Date(file.lastModified());
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy");
                    String getDate = sdfDate.format(lastModDate);

                    final Dialog detailsDialog = new Dialog(getActivity());
                    detailsDialog.setContentView(R.layout.custom);
                    TextView textview = new TextView(getActivity());
                    textview.setText("File Detail");
                    textview.setPadding(10, 10, 10, 10);
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextColor(getResources().getColor(R.color.black));
                    detailsDialog.setTitle("Details");

                    // These views exist only after setContentView has inflated R.layout.custom
                    // into the dialog.
                    TextView t1 = (TextView) detailsDialog.findViewById(R.id.text1);
                    TextView t2 = (TextView) detailsDialog.findViewById(R.id.text2);
                    TextView t3 = (TextView) detailsDialog.findViewById(R.id.text3);
                    TextView t4 = (TextView) detailsDialog.findViewById(R.id.text4);

                    t1.setText(name);
                    t2.setText(size);
                    t3.setText(getDate);
                    t4.setText(location);

                    Button btn = (Button) detailsDialog.findViewById(R.id.buttondialogok);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                    detailsDialog.show();
                    return;

                }
                else if (which == 1){
                    createDeleteDialog().show();
                    return;

                } else if (which == 2){
                    String filePath = videoItems.get(selectedPosition).getPath();
                    Uri path_share = androidx.core.content.FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName()+".provider", new File(filePath));
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, path_share);

                } else {
                    return;
                }

                // Lets the receiving app read the content URI, which it could not open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        // This later call overrides the setCancelable(true) above, so back presses and outside
        // touches do not close the list; only the cancel button or choosing an item does.
        optionDialog.setCancelable(false).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        optionDialog.create().show();
    }
}
