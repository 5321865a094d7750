/*
 * Lists the music files that the media store indexes under a saved output folder, and lets the
 * user open, delete, share or inspect each one. onCreateView checks the storage-write permission
 * on Android 6.0 and later, then starts LoadVideosTask, either directly or from
 * onRequestPermissionsResult once the grant arrives. The task fills videoList off the main thread
 * and hands it to a VideoAdapter, which draws one row per VideoItem. Tapping a row stores its
 * index in selectedPosition, which the options dialog and the delete dialog then read to find the
 * file they act on.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.Manifest;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideosFragment extends Fragment {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; other request codes
     * are ignored there.
     */
    final int PERMISSION_REQUEST_CODE = 100;
    ArrayList<VideoItem> videoList;
    VideoAdapter adapter;
    ListView listView;
    String openLabel, shareLabel, detailsLabel, deleteLabel;
    /**
     * Index into videoList of the row last tapped; the row click listener writes it before
     * showOptionsDialog opens, and every dialog action reads it.
     */
    int selectedPosition;
    ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Path of the last tapped row, set alongside selectedPosition; the dialogs look the path up
     * again from videoList instead.
     */
    String selectedPath = null;
    String folderName;
    private View rootView;


    public AlbumWiseVideosFragment() {
    }

    /**
     * Picks the unit by taking the base-1024 logarithm of the size, rounded down, then scales and
     * formats to at most one decimal. For 1536 bytes, log10(1536)/log10(1024) is about 1.06, so
     * digitGroups is 1 and the result is 1536/1024 = "1.5 KB". Sizes of zero or below return "0"
     * before the logarithm, which would give -Infinity or NaN there.
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat format = new DecimalFormat("#,##0.#");
        double pow = Math.pow(1024, digitGroups);
        return format.format(size / pow) + " " + units[digitGroups];
    }

    /**
     * Builds a yes/no confirmation; Yes removes the file at selectedPosition from disk, then from
     * the media store index, then from the list.
     */
    private AlertDialog createDeleteDialog() {

        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.delete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String path = videoList.get(selectedPosition).getPath();
                        File file = new File(path);
                        String imgName = path.substring(path.lastIndexOf("/") + 1);
                        String imgNameN = imgName.substring(0, imgName.lastIndexOf('.'));
                        // Deletion is skipped when the file is already gone, but the scan and list
                        // removal below still run, so the row disappears either way.
                        if (file.exists()) {
                            file.delete();
                        }
                        // Rescanning the deleted path lets the media store drop its record, so the
                        // next load's query no longer returns it; the completion callback does
                        // nothing.
                        MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                        // Removing by index shifts later rows down by one; the adapter holds this
                        // same list object, so notifyDataSetChanged redraws from the shortened
                        // list.
                        videoList.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }


    /**
     * Inflates the list screen, caches the four option labels that showOptionsDialog shows, and
     * starts loading. Below Android 6.0, or when the write permission is already granted,
     * LoadVideosTask runs at once; otherwise loading waits for onRequestPermissionsResult.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.activity_album_wise_videos, container, false);
        listView = (ListView) rootView.findViewById(R.id.album_wise_images_gridview);

        openLabel = getResources().getString(R.string.Open);
        shareLabel = getResources().getString(R.string.Share);
        detailsLabel = getResources().getString(R.string.Deteils);
        deleteLabel = getResources().getString(R.string.delete);

        folderName = "AudioVideoMixer";

        LoadVideosTask loadTask;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {
                loadTask = new LoadVideosTask();
                loadTask.execute(new String[0]);
            }
        } else {
            loadTask = new LoadVideosTask();
            loadTask.execute(new String[0]);
        }
        return rootView;
    }

    /**
     * Handles the answer to the request made in onCreateView: a grant starts the same
     * LoadVideosTask, while a denial or an empty result array finishes the host activity.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results) {
        switch (reqCode) {
            case PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_GRANTED) {
                    LoadVideosTask loadTask = new LoadVideosTask();
                    loadTask.execute(new String[0]);
                } else {
                    // Permission denied: close the screen.
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the per-file action list for the row at selectedPosition, plus a Cancel button.
     */
    public void showOptionsDialog() {

        // Array order is the contract with the click handler below: index 0 opens, 1 deletes, 2
        // shares, 3 shows details, so reordering the labels needs the which checks changed to
        // match.
        final String[] options = {openLabel, deleteLabel, shareLabel, detailsLabel};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.SelectOption);
        builder.setCancelable(true);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {

                    String path = videoList.get(selectedPosition).getPath();
                    // FileProvider builds a content URI under the authority of the package name
                    // plus ".provider"; a provider with that authority whose paths cover the file
                    // must be declared, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                            .getPackageName() + ".provider", new File(path));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "audio/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the chosen app open the content URI without storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(intent, getResources()
                            .getString(R.string.Open)), 1234);

                } else if (which == 1) {
                    // Deletion goes through a second confirmation dialog instead of acting at
                    // once.
                    createDeleteDialog().show();

                } else if (which == 2) {

                    String path = videoList.get(selectedPosition).getPath();
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                            .getPackageName() + ".provider", new File(path));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    // The file travels as an EXTRA_STREAM content URI, readable by the receiving
                    // app through the grant flag.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                } else if (which == 3) {

                    // Details are read from the file on disk at tap time, not from the stored
                    // VideoItem, so size and date reflect the file as it is now; a missing file
                    // gives length 0 and modification time 0.
                    String path = videoList.get(selectedPosition).getPath();
                    java.io.File file = new java.io.File(path);
                    String name = file.getName();
                    String fullPath = file.getAbsolutePath();
                    String fileSize = formatFileSize(file.length());
                    Date lastModDate = new Date(file.lastModified());
                    String date_modify = (new SimpleDateFormat("dd MMM yyyy").format(lastModDate));
                    final android.app.Dialog dialog = new android.app.Dialog(
                            getActivity());
                    dialog.setContentView(R.layout.custom);
                    dialog.setTitle(getResources().getString(R.string.Deteils));
                    TextView tv = new TextView(getActivity());
                    tv.setText("File Detail");
                    tv.setPadding(10, 10, 10, 10);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(getResources().getColor(R.color.black));
                    dialog.setTitle(R.string.Details);
                    // These lookups must follow setContentView, since the views come from the
                    // R.layout.custom content.
                    TextView nameText = (TextView) dialog.findViewById(R.id.text1);
                    TextView sizeText = (TextView) dialog.findViewById(R.id.text2);
                    TextView dateText = (TextView) dialog.findViewById(R.id.text3);
                    TextView pathText = (TextView) dialog.findViewById(R.id.text4);
                    nameText.setText(name);
                    sizeText.setText(fileSize);
                    dateText.setText(date_modify);
                    pathText.setText(fullPath);
                    Button dialogButton = (Button) dialog.findViewById(R.id.buttondialogok);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // This setCancelable(false) overrides the earlier true, so back presses and outside taps
        // do not close the list; only an option or Cancel does.
        builder.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
        AlertDialog optionsDialog = builder.create();
        optionsDialog.show();
    }

    /**
     * Formats milliseconds as HH:mm:ss from each unit's total modulo its range. For 3,725,000 ms:
     * 1 hour, 62 % 60 = 2 minutes, 3725 % 60 = 5 seconds, giving "01:02:05"; hours wrap at 24, so
     * 25 hours shows as 01.
     */
    public String formatDuration(long milliSeconds) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
        String secondsString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return secondsString;
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row instead of on every
     * bind; stored as the row's tag.
     */
    class ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView sizeView;
        ImageView optionsImage;
        ImageView selectImage;
        ImageView thumbImage;
        TextView durationView;
        TextView timeView;
        RelativeLayout itemLayout;
    }

    /**
     * Keeps a reference to the list it was given rather than a copy, so changes made through
     * videoList, such as the delete dialog's removal, show after notifyDataSetChanged.
     */
    public class VideoAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<VideoItem> videos;
        RelativeLayout containerLayout;

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an item's id changes when an earlier row is deleted.
            return position;
        }

        /**
         * Reuses a recycled row when offered, otherwise inflates a new one, then binds the
         * VideoItem at position: thumbnail, title, size, duration, and the file's modification
         * date and time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows inflate and look up views; the holder is attached as the tag so the
            // else branch can recover it.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.album_wise_video_single,
                        null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.durationView = (TextView) convertView
                        .findViewById(R.id.durations);
                holder.dateView = (TextView) convertView.findViewById(R.id.date);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.selectImage = (ImageView) convertView
                        .findViewById(R.id.select_image);
                holder.thumbImage = (ImageView) convertView
                        .findViewById(R.id.thumbimage);
                holder.optionsImage = (ImageView) convertView
                        .findViewById(R.id.imageView55);

                holder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.ll1);
                containerLayout = (RelativeLayout) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoItem item = (VideoItem) getItem(position);
            // Picasso loads the file URI scaled and center-cropped to 200 by 200 pixels, showing
            // the default audio drawable while it loads.
            if (item.getPath() != null) {
                Uri uri = Uri.fromFile(new java.io.File(item.getPath()));
                Picasso.with(getActivity()).load(uri)
                        .resize(200, 200).centerCrop()
                        .placeholder(getResources().getDrawable(R.drawable.ic_audiodefalt))
                        .into(holder.thumbImage);
            }
            String newName = item.getTitle();
            holder.titleView.setText(newName);
            holder.titleView.setText(newName);
            String path = item.getPath();
            java.io.File file = new java.io.File(path);
            // Date and time come from the file's modification time on disk; File.lastModified
            // returns 0 for a missing file, which formats as the epoch in local time.
            Date lastModDate = new Date(file.lastModified());
            String date_modify = (new SimpleDateFormat("MMMM dd, yyyy").format(lastModDate));
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
            String time = sdf.format(lastModDate);
            // Size and duration, unlike the date, come from the media store values captured at
            // load time.
            holder.sizeView.setText(formatFileSize(item.getSize()));
            String formattedDuration = formatDuration(item.getDuration());
            holder.titleView.setText(item.getTitle());
            holder.dateView.setText(date_modify);
            holder.timeView.setText(time);
            holder.durationView.setText(formattedDuration);

            // A fresh listener is set on every bind because the final position it captures must
            // match the row's current data after recycling.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedPosition = position;
                    selectedPath = videos.get(position).getPath();
                    showOptionsDialog();
                }
            });
            return convertView;
        }
    }

    /**
     * Raw AsyncTask whose String-typed helpers are reached through the Object overrides:
     * onPreExecute resets videoList and shows a blocking progress dialog on the main thread,
     * doInBackground queries the media store, and onPostExecute closes the dialog and installs a
     * new adapter.
     */
    public class LoadVideosTask extends AsyncTask {
        private ProgressDialog progressDialog;

        /**
         * Runs on a background thread; appends one VideoItem per matching row to videoList and
         * always returns null.
         */
        protected String loadVideos(String... args) {
            try {
                SharedPreferences spref = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
                // The output folder comes from the "location" preferences under "changed_loc",
                // defaulting to AudioVideoMixer at the root of external storage.
                String savePath = spref.getString("changed_loc", Environment.getExternalStorageDirectory() + "/" + "AudioVideoMixer");
                String lastSegment = savePath.substring(savePath.lastIndexOf('/') + 1).trim();
                // Music files directly inside the chosen output folder
                String conditions = MediaStore.Audio.Media.IS_MUSIC + " !=0 "
                        + "AND "
                        + MediaStore.Audio.Media.DATA
                        + " LIKE ?";
                // Rebuilds the folder path from its parent plus the trimmed last segment and
                // appends "/%": for /storage/emulated/0/AudioVideoMixer the argument is
                // /storage/emulated/0/AudioVideoMixer/%, and since % in LIKE matches any
                // characters, files in subfolders match too.
                String[] conditionArgs = {new File(savePath).getParent() + "/" + lastSegment + "/%"};
                FragmentActivity activity = getActivity();
                String[] proj = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE
                };

                // Queries external audio with the IS_MUSIC filter and path pattern, newest
                // additions first by date_added.
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                        conditions, conditionArgs,
                        "date_added DESC");
                assert cursor != null;
                // moveToFirst returns false on an empty result, leaving videoList empty so the
                // list shows no rows.
                if (cursor.moveToFirst()) {
                    do {
                        // The two-argument VideoItem constructor takes DISPLAY_NAME from the
                        // current row as the title.
                        VideoItem video = new VideoItem(cursor, activity);
                        videoList.add(video);


                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                // Exceptions are printed and swallowed; rows added before the failure stay in
                // videoList and are still shown.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after loading; cancels the progress dialog and binds a new
         * adapter over videoList, replacing any earlier one.
         */
        protected void onLoadFinished(String result) {
            try {
                progressDialog.cancel();
                adapter = new VideoAdapter(getActivity(), videoList);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadVideos((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadFinished((String) result);
        }

        /**
         * Each run starts from a new empty list, so a reload never duplicates rows; the adapter
         * built afterwards receives this new list.
         */
        @Override
        protected void onPreExecute() {
            videoList = new ArrayList<VideoItem>();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(
                        R.string.loading));
                // Not cancelable, so the user waits until onLoadFinished cancels it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
