/*
 * Lists Chapter notes in a ListView and, on a tap, opens a note locally, shows it in a web view,
 * or offers to download it. Each chapter supplies its subtitle as the row text, its title as the
 * remote link and its summary as a download id. PDF notes are looked for under a per-user folder
 * as Notes_<id>.pdf, and a missing file leads to showDownloadDialog, whose confirm button starts
 * FileDownloadTask. The dialog is kept in a field shared by its button handlers, and both openPdf
 * and a confirmed online download dismiss the notes dialog held by TopicAdapter.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLink;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloadTask;

import java.io.File;
import java.util.List;

import prefs.PrefsHelper;
import model.Chapter;
import app.network.ConnectivityHelper;

public class NotesAdapter extends BaseAdapter  {


    List<Chapter> notes;
    Context context;
    /**
     * Holds the most recent download dialog; dismissDialog, onDownloadCancelled and
     * onDownloadConfirmed all act on this field, so they address the last dialog shown.
     */
    AlertDialog dialog;
    File downloadFile;
    /**
     * The per-user folder for downloaded notes is fixed at construction from the saved user_id, so
     * a later change of user needs a new adapter.
     */
    String userDir;

    public NotesAdapter(Context context, List<Chapter> notes) {
        this.notes = notes;
        this.context = context;
        userDir = CommonUtil.buildFilePath(context, context.getPackageName() + "/files/" + PrefsHelper.getString(context, "user_id"),
                "");
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because chapters carry no key of their own here.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater viewInflater = LayoutInflater.from(context);
        NotesViewHolder notesViewHolder;
        // On first use a row is inflated and its holder is stored in the view's tag; recycled rows
        // reuse that holder and skip the findViewById lookups.
        if (convertView == null) {
            convertView = viewInflater.inflate(R.layout.notes_dialog_row, null);
            notesViewHolder = new NotesViewHolder(convertView);
            convertView.setTag(notesViewHolder);

        } else {
            notesViewHolder = (NotesViewHolder) convertView.getTag();
        }
        notesViewHolder.titleText.setText(notes.get(position).getSubtitle());
        // The listener is replaced on every bind so the captured position belongs to the current
        // note, not to the row's earlier use.
        notesViewHolder.rowLayout.setOnClickListener(v -> {onNoteClicked(position, v);
        });

        return convertView;
    }

    public static class NotesViewHolder {
        TextView titleText;
        ImageView actionIcon;
        LinearLayout rowLayout;

        public NotesViewHolder(View view) {
            rowLayout =  view.findViewById(R.id.notes_row);
            titleText =  view.findViewById(R.id.notes_title);
            actionIcon =  view.findViewById(R.id.notes_btn);
        }
    }

    private void onNoteClicked(int position, View v) {
        // The summary acts as the download id and is stored under download_id before any branch
        // runs.
        String downloadIdText = notes.get(position).getSummary();
        PrefsHelper.putString(context, "download_id", downloadIdText);
        // This branch is checked first, so a title containing both .pdf and .doc lands here. For
        // id 42 the local path is userDir + '/Notes_42.pdf', which is also saved under filename.
        if (notes.get(position).getTitle().toLowerCase().contains(".pdf")) {
            downloadFile = new File(userDir + "/Notes_" + downloadIdText + ".pdf");
            PrefsHelper.putString(
                    context,
                    "filename",
                    userDir +
                            "/Notes_" +
                            downloadIdText +
                            ".pdf"
            );
            // If the file is already downloaded it opens at once; otherwise the user is asked
            // before it is fetched as Notes_42.pdf.
            if (downloadFile.exists()) {
                String filePath = userDir +
                        "/Notes_" +
                        downloadIdText +
                        ".pdf";
                openPdf(context, filePath);
            } else {
                showDownloadDialog(context, position, "Notes_" +
                        downloadIdText + ".pdf");
            }
        } else if (notes.get(position).getTitle().toLowerCase().contains(".doc") || notes.get(position)
                .getTitle()
                .toLowerCase()
                .contains(".txt")) {
            // DOC and TXT notes are not downloaded; the title link is shown through the Google
            // Docs viewer with ':' and '/' kept unescaped.
            String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(notes.get(position).getTitle(), ":/");
            context.startActivity(new Intent(context, WebLink.class)
                    .putExtra("link", url)
                    .putExtra("header_text", notes.get(position).getSubtitle()));
        } else {
            // Other types are stored under their subtitle appended directly to userDir, and open
            // through a chooser when present.
            downloadFile = new File(userDir + notes.get(position).getSubtitle());
            if (downloadFile.exists()) {
                String filePath = userDir + notes.get(position).getSubtitle();
                FileDownloadTask.openWithChooser(context, filePath);
            } else {
                showDownloadDialog(context, position,
                        notes.get(position).getSubtitle());
            }
        }
    }

    /**
     * Closes the dialog first, then opens a Play Store search for PDF readers through the market
     * scheme.
     */
    private static void onInstallReaderClicked(AlertDialog dialog, Context context, View v) {
        dialog.dismiss();
        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("market://search?q=pdf%20reader")));
    }

    private static void onLaterClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Opens a local PDF in an external viewer. When isSdkGreaterThan23 holds, it uses a content
     * URI from the FileProvider with authority '<package>.provider' and grants read access;
     * otherwise it uses a plain file URI in a new task. If no app can show PDFs, a dialog offers
     * to install one, and any other exception is only printed.
     */
    @SuppressLint("SetTextI18n")
    public static void openPdf(final Context context, final String filePath) {
        try {
            // Runs before the file is touched, so the notes dialog is closed even when no viewer
            // is found afterwards.
            TopicAdapter.notesDialog.dismiss();
            File file = new File(filePath);
            if (CommonUtil.isSdkGreaterThan23()) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "here ", "true");
                Uri pdfUri =
                        FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // addFlags keeps the previous flag, so both NO_HISTORY and NEW_TASK are set on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder pdfDialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertView = inflater.inflate(R.layout.alert_dialog, null);
            TextView title = alertView.findViewById(R.id.title);
            TextView text = alertView.findViewById(R.id.text);
            TextView positive = alertView.findViewById(R.id.positive);
            TextView negative = alertView.findViewById(R.id.negative);
            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");
            pdfDialog.setView(alertView);
            // Widens the 'Install Now' label to 6 ems.
            positive.setEms(6);

            AlertDialog alertDialog = pdfDialog.create();
            positive.setOnClickListener(v -> {
                onInstallReaderClicked(alertDialog, context, v);
            });
            negative.setOnClickListener(v -> {
                onLaterClicked(alertDialog, v);
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a confirmation dialog for fetching fileName. Taps outside do not close it, and its
     * three buttons are wired to the shared dialog field.
     */
    @SuppressLint("SetTextI18n")
    public void showDownloadDialog(Context activity, int position, String fileName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View alertView = inflater.inflate(R.layout.alert_dialog, null);
        TextView cross = alertView.findViewById(R.id.cross);
        TextView title = alertView.findViewById(R.id.title);
        title.setText("Download");
        TextView text = alertView.findViewById(R.id.text);
        text.setText("Do you want to Download the notes?");
        TextView positive = alertView.findViewById(R.id.positive);
        TextView negative = alertView.findViewById(R.id.negative);
        // The cross is drawn as a glyph from the icon font.
        CommonUtil.applyFont(activity, cross, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.ICON_FONT, 0);
        dialogBuilder.setView(alertView);
        // Stored in the field so the handlers below can close this same dialog.
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        positive.setOnClickListener(v -> {
            onDownloadConfirmed(position, activity, fileName, v);
        });
        negative.setOnClickListener(v -> {
            onDownloadCancelled(position, v);
        });
        cross.setOnClickListener(v -> dismissDialog(v));
        dialog.show();
    }

    /*
     * Function to dismiss the dialog
     */
    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    private void onDownloadCancelled(int position, View buttonView) {
        // The chapter number records the choice: 0 for declined and 1 for confirmed.
        notes.get(position).setNumber(0);
        dialog.dismiss();
    }

    private void onDownloadConfirmed(int position, Context activity, String fileName, View buttonView) {
        // The dialog closes and the chapter is marked 1 even when no network is available.
        dialog.cancel();
        notes.get(position).setNumber(1);
        if (ConnectivityHelper.getInstance(activity).isNetworkAvailable()) {
            TopicAdapter.notesDialog.dismiss();
            Log.e("alexmorgan", notes.get(position).getTitle());
            // The notes dialog is closed first, then the title and fileName are passed to the task
            // in that order.
            new FileDownloadTask(activity).execute(notes.get(position).getTitle(), fileName);
        } else {
            CommonUtil.showSimpleDialog(
                    activity,
                    "Network Error",
                    activity.getString(R.string.error_connectivity_details)
            );
        }
    }
}
