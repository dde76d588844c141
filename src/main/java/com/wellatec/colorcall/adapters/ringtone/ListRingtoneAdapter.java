/*
 * Renders the ringtone list as RecyclerView rows. A row either offers a download or, once the tone
 * is downloaded, offers playback and an expandable panel to set the tone as ringtone, notification
 * or alarm tone, or to delete it. Each row's state lives in three flags on its RingTone in the
 * shared list: downloaded, downloading and shown. Click handlers change these flags and call
 * notifyItemChanged, and onBindViewHolder redraws the row from them. A download streams the server
 * file to a local path, registers it in MediaStore and records the tone-to-uri pair in the
 * fragment's "ringcontent" table, and deleting undoes all three.
 */
package com.wellatec.colorcall.adapters.ringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.asyntasks.OkhttpDownImage;
import com.wellatec.colorcall.fragments.ringtones.FragmentRingtones;
import com.wellatec.colorcall.models.RingTone;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.DebugLog;
import com.wellatec.colorcall.utils.Utils;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ListRingtoneAdapter extends RecyclerView.Adapter<ListRingtoneAdapter.ViewHolder> {
    /**
     * The adapter changes the flags of these RingTone objects in place, so the fragment that
     * passed the list sees the same changes.
     */
    private ArrayList<RingTone> lists;
    private FragmentRingtones fragmentRingtones;

    public ListRingtoneAdapter(ArrayList<RingTone> lists, FragmentRingtones fragmentRingtones) {
        this.lists = lists;
        this.fragmentRingtones = fragmentRingtones;
    }
    /**
     * Replaces the list reference and rebinds every row, so the flags come only from the new
     * list's objects.
     */
    public void setData(ArrayList<RingTone> lists){
        this.lists=lists;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListRingtoneAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // but leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(fragmentRingtones.getContext()).inflate(R.layout.item_ringtone, parent, false);
        return new ListRingtoneAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListRingtoneAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(lists.get(position).getName());
        if (lists.get(position).getIsdownload()) {
            holder.btnDownload.setVisibility(View.GONE);
            holder.btnArrow.setVisibility(View.VISIBLE);
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.e("position", position+"");
                    fragmentRingtones.playRingTones(position);
                }
            });

        } else {
            // Clears a play action left over from a downloaded item that this recycled holder
            // showed before.
            holder.btnPlay.setOnClickListener(null);
            // While a download runs, the button stays hidden so the same tone cannot be started
            // twice.
            if(lists.get(position).getDownloading()){
                holder.btnDownload.setVisibility(View.GONE);
            }else{
                holder.btnDownload.setVisibility(View.VISIBLE);
            }
            holder.btnArrow.setVisibility(View.GONE);
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getActivity is null when the fragment is detached, and then the tap does
                    // nothing.
                    if (fragmentRingtones.getActivity()!=null) {
                        if (ActivityCompat.checkSelfPermission(fragmentRingtones.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Without write permission this tap only asks for both storage
                            // permissions with request code 125 and returns without downloading.
                            ActivityCompat.requestPermissions(fragmentRingtones.getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    125);
                            return;
                        }else{
                            holder.btnDownload.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            // The flag is set before the task starts, so a rebind during the
                            // download keeps the progress bar shown and the button hidden.
                            lists.get(position).setDownloading(true);
                            downloadRing(lists.get(position).getTone(),holder.progressBar,position);
                        }

                    }
                }
            });

        }
        // Applies to both branches, so a downloaded row always ends with its progress bar hidden.
        if (lists.get(position).getDownloading()){
            holder.progressBar.setVisibility(View.VISIBLE);
        }else{
            holder.progressBar.setVisibility(View.GONE);
        }

        // The arrow is visible only on downloaded rows, so only those can show the action card.
        if (lists.get(position).getShow()) {
            holder.cvAction.setVisibility(View.VISIBLE);
            holder.btnArrow.setImageResource(R.drawable.ic_up_arrow);
        } else {
            holder.cvAction.setVisibility(View.GONE);
            holder.btnArrow.setImageResource(R.drawable.ic_right_arrow_gray);
        }
        holder.btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag and rebinding this one row redraws both the card's visibility
                // and the arrow icon.
                if (lists.get(position).getShow()) {
                    lists.get(position).setShow(false);
                    notifyItemChanged(position);

                } else {
                    lists.get(position).setShow(true);
                    notifyItemChanged(position);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * The holder is an inner class, so its listeners can reach the list, the fragment and the
     * adapter's own methods.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView btnPlay, btnDownload;
        TextView tvName;
        View btnSetRingtone, btnSetNotifyTone, btnSetAlarmTone, btnDelete;
        CircularProgressBar progressBar;
        ImageView btnArrow;
        CardView cvAction;

        ViewHolder(View itemView) {
            super(itemView);
            btnPlay = itemView.findViewById(R.id.btnPlay);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            tvName = itemView.findViewById(R.id.tvName);
            progressBar = itemView.findViewById(R.id.progressBar);
            btnSetRingtone = itemView.findViewById(R.id.btnSetRingtone);
            btnSetNotifyTone = itemView.findViewById(R.id.btnSetNotifyTone);
            btnSetAlarmTone = itemView.findViewById(R.id.btnSetAlarmTone);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnArrow = itemView.findViewById(R.id.btnArrow);
            cvAction = itemView.findViewById(R.id.cvAction);

            // These listeners are set once per holder and read getAdapterPosition at click time,
            // so they follow whichever item the holder is bound to without being set again.
            btnSetRingtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Passes a label, the RingtoneManager type and the item to the fragment, which
                    // carries out the assignment.
                    fragmentRingtones.setRingTone("Ringtone", RingtoneManager.TYPE_RINGTONE, lists.get(getAdapterPosition()));
                }
            });
            btnSetNotifyTone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    fragmentRingtones.setRingTone("Notify tone", RingtoneManager.TYPE_NOTIFICATION, lists.get(getAdapterPosition()));
                }
            });
            btnSetAlarmTone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    fragmentRingtones.setRingTone("Alarm tone", RingtoneManager.TYPE_ALARM, lists.get(getAdapterPosition()));
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Uses the holder's current position, not the one captured when the row was
                    // bound.
                    deleteRingtonefromDb(getAdapterPosition());
                }
            });


        }

    }


    /**
     * Checks the network first and shows a toast when it is down. Otherwise it runs an
     * asynchronous task against the server URL built from the tone name. doInBackground returns
     * null on every path, so success is judged only by the file on disk.
     */
    private void downloadRing(final String tone, final CircularProgressBar progressBar, final int position) {
        if (Utils.isNetworkAvailable(fragmentRingtones.activity)) {

            new OkhttpDownImage() {
                // Each download gets its own OkHttpClient.
                OkHttpClient client = new OkHttpClient();
                // These counters belong to this task instance, so every download counts from zero.
                private long bytesRead = 0L;
                private long percent = 0;
                @Override
                protected InputStream doInBackground(String... strings) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(strings[0]);
                    Request request = builder.build();
                    try {
                        Response response = client.newCall(request).execute();
                        // An error status such as 404 carries no tone, so nothing is saved and
                        // onPostExecute reports the failure.
                        if (!response.isSuccessful()) {
                            response.close();
                            return null;
                        }
                        // OkHttp reports -1 when the server sends no length, which the percent
                        // formula below handles.
                        long lengthoffile = response.body().contentLength();
                        // Publishes 0 first so the bar starts empty before any bytes arrive.
                        publishProgress(0L,lengthoffile);

                        InputStream input = response.body().byteStream();
                        // The same path is rebuilt in onPostExecute, setContainUri and
                        // deleteRingtonefromDb, so all of them must resolve a tone to the same
                        // file.
                        File fileringtone=new File(Utils.getpathRingTone(tone));
                        try (FileOutputStream fileOut=new FileOutputStream(fileringtone)) {
                            byte[] buffer = new byte[1024];
                            int read;
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            while( (read = input.read(buffer) )!= -1){

                                fileOut.write(buffer, 0,read);

                                bytesRead+=read;
                                // Percent is computed from bytes written so far against the
                                // reported length, e.g. 512 of 2048 bytes gives 25; it stays 0
                                // when no length is reported (-1).
                                percent=lengthoffile > 0 ? (bytesRead*100)/lengthoffile : 0;
                                    // Publishes once per chunk. onProgressUpdate uses only the
                                    // percent, and the length is ignored there.
                                    publishProgress(percent,lengthoffile);
                            }
                            // The try-with-resources closes fileOut again, which has no effect on
                            // a stream that is already closed.
                            fileOut.close();
                            input.close();
                            return null;
                        } catch(IOException e) {
                            e.printStackTrace();
                            // A partial file would pass onPostExecute's check as a downloaded tone.
                            fileringtone.delete();
                        } finally {
                            // Closes the response on success and on an I/O failure alike.
                            response.close();
                        }

                    } catch (Exception e) {
                        // Failures of the call itself land here before any file is opened.
                        Log.d("ringtone", e.getMessage());

                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Long... values) {
                    super.onProgressUpdate(values);
                    // The first value is the percent, which runs from 0 to 100 when the length is
                    // known.
                    progressBar.setProgress(values[0].intValue());
                }

                @Override
                protected void onPostExecute(InputStream inputStream) {
                    super.onPostExecute(inputStream);
                    // The position was captured when the download started, and the row at that
                    // index is updated.
                    File file = new File(Utils.getpathRingTone(tone));
                    if (file.exists() && file.canRead()) {
                        lists.get(position).setDownloading(false);
                        lists.get(position).setIsdownload(true);
                        notifyItemChanged(position);
                        // The row is marked downloaded before MediaStore and the table are
                        // updated.
                        setContainUri(tone);
                    } else {
                        // The row leaves the downloading state so that it offers the download again.
                        lists.get(position).setDownloading(false);
                        notifyItemChanged(position);
                        showdialog("Error", "error unknown!");

                    }

                }
            }.execute(Contain.RINGTONES_SERVER + "/Ringtone/mp3/" + tone);
        } else {
            Toast.makeText(fragmentRingtones.getContext(), fragmentRingtones.getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The "Ok" button has a null listener, so tapping it only dismisses the dialog.
     */
    private void showdialog(String title, String des) {
        new AlertDialog.Builder(fragmentRingtones.activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setNegativeButton("Ok", null).setTitle(title).setMessage(des).show();
    }

    /**
     * getContentUriForPath picks the internal or external audio table from the file's path. The
     * same table is used for the lookup, the insert and the delete.
     */
    private void setContainUri(final String tone) {
        File file = new File(Utils.getpathRingTone(tone));
        Uri uri;
        Cursor cur = fragmentRingtones.activity.getContentResolver().query(
                MediaStore.Audio.Media.getContentUriForPath(file.getPath()),
                new String[]{"_ID"},
                MediaStore.MediaColumns.DATA + " = ?",
                new String[]{file.getPath()}, null);
        // If the path is already registered, its id is appended to the table uri, for example id
        // 42 gives .../audio/media/42.
        if (cur != null && cur.moveToFirst()) {
            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(
                    MediaStore.Audio.Media.getContentUriForPath(file.getPath()),
                    "" + id);
        } else {
            // A new entry needs a duration, read here as a millisecond string from the file's
            // metadata.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fragmentRingtones.activity, Uri.fromFile(file));
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file without duration metadata is registered with duration 0.
            int duration = durationText != null ? Integer.parseInt(durationText) : 0;

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, "ColorRingTones");
            values.put(MediaStore.Audio.Media.DURATION, duration);
            // Marking all three kinds lets the same entry be assigned by any of the three set
            // buttons.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
            Uri newUri = fragmentRingtones.activity.getContentResolver().insert(audioUri, values);
            if (newUri == null) {
                // a stale media entry for the same path blocks the insert; drop it and retry
                String where = MediaStore.MediaColumns.DATA + " = ?";
                fragmentRingtones.activity.getContentResolver().delete(audioUri, where, new String[]{file.getPath()});
                newUri = fragmentRingtones.activity.getContentResolver().insert(audioUri, values);
            }
            // If both inserts fail, uri stays null and the table row below stores the text "null".
            uri = newUri;
        }
        // The cursor stays open through both branches and is closed only after the uri is known.
        if (cur != null) {
            cur.close();
        }

        // Records which content uri belongs to this tone. deleteRingtonefromDb removes these rows
        // by tone name.
        ContentValues values = new ContentValues();
        values.put("tone", tone);
        values.put("uri", String.valueOf(uri));
        fragmentRingtones.db.insert("ringcontent", null, values);

    }
    /**
     * All the undo steps run only when the file is deleted. If the delete fails, the row,
     * MediaStore and the table stay unchanged and no message is shown.
     */
    private void deleteRingtonefromDb(final int position) {
        String tone =lists.get(position).getTone();
        File file = new File(Utils.getpathRingTone(tone));
        boolean delete = file.delete();
        if(delete){

            // Collapsing the panel and clearing the downloaded flag make the rebind show the
            // download button again.
            lists.get(position).setShow(false);
            lists.get(position).setIsdownload(false);
            notifyItemChanged(position);
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
            String where = MediaStore.MediaColumns.DATA + " = ?";
            // Removes the MediaStore entry for this path, matching how setContainUri found or
            // created it.
            fragmentRingtones.activity.getContentResolver().delete(audioUri, where, new String[]{file.getPath()});
          //delete in db

            String sql="DELETE FROM ringcontent"
                    + " WHERE tone = ?";
            // The WHERE clause removes every ringcontent row for this tone, including the extra
            // rows that repeated downloads add.
            fragmentRingtones.db.execSQL(sql, new Object[]{lists.get(position).getTone()});
        }
    }

}
