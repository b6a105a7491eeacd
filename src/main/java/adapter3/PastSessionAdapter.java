/*
 * Shows finished sessions from QuizAttempt records in a RecyclerView. Each row has a date line
 * built from the start time and user id, a topic from the token, an optional recording password,
 * and a button that opens the recording link. Tapping the password copies it to the clipboard.
 * Tapping the button opens getFinishedAt as a URI in whatever app handles ACTION_VIEW. The button
 * is hidden when that link is empty, and the password line is hidden when getAnswerSheet is empty.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import model.QuizAttempt;

public class PastSessionAdapter extends RecyclerView.Adapter<PastSessionAdapter.PastSessionViewHolder> {
    List<QuizAttempt> sessions;
    Context context;
    public PastSessionAdapter(Context context, List<QuizAttempt> sessions){
        this.sessions = sessions;
        this.context = context;
    }
    @Override
    public PastSessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row,null);
        return new PastSessionViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PastSessionViewHolder holder, @SuppressLint("RecyclerView") int position) {

        CommonUtil.applyFont(context, holder.dateView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.SESSION_FONT1, 0);
        holder.dateView.setText(context.getResources().getString(R.string.session_calender1)+" "+sessions.get(position).getStartedAt()+" | "+
                context.getResources().getString(R.string.session_watch)+" "+sessions.get(position).getUserId()+
                "\n"+context.getResources().getString(R.string.session_pass)+" "+sessions.get(position).getAnswerSheet());

        holder.timerView.setVisibility(View.GONE);
         holder.topicView.setText(sessions.get(position).getToken());
         holder.joinButton.setVisibility(View.VISIBLE);
         holder.joinButton.setText("View Recording");

        // getAnswerSheet must be non-null here, since isEmpty is called on it; whether it is empty
        // decides if the password row is shown.
        String recordingPassword = sessions.get(position).getAnswerSheet();
        if (recordingPassword.isEmpty()) {
            holder.dateView.setText(context.getResources().getString(R.string.session_calender1) + " " +
                    sessions.get(position).getStartedAt() + " | " +
                    context.getResources().getString(R.string.session_watch) + " " + sessions.get(position).getUserId());
            holder.passView.setVisibility(View.GONE);
        } else {
            holder.dateView.setText(context.getResources().getString(R.string.session_calender1) + " " +
                    sessions.get(position).getStartedAt() + " | " +
                    context.getResources().getString(R.string.session_watch) + " " + sessions.get(position).getUserId());
            holder.passView.setVisibility(View.VISIBLE);
            // The password is HTML-escaped before being wrapped in bold and underline tags, so
            // characters such as < or & show literally instead of being read as markup.
            holder.passView.setText(Html.fromHtml("<b>Recording Password: </b><u>"+TextUtils.htmlEncode(sessions.get(position).getAnswerSheet())+"</u>"));
        }

        // Listeners capture the bind-time position, and both handlers read sessions again at tap
        // time, so they act on whatever item is at that index then.
        holder.passView.setOnClickListener(v -> {
            copyPassword(position, holder,v);
        });
        holder.joinButton.setOnClickListener(v -> {
            openVideo(position,v);
        });

        // This runs after the button was made visible above, so a recycled row gets the button
        // back whenever its session has a link.
        if(sessions.get(position).getFinishedAt().isEmpty()) {
            holder.joinButton.setVisibility(View.GONE);
        }

    }

    private void copyPassword(int position, PastSessionViewHolder holder, View view){

        // An empty password copies nothing and shows no message.
        if(!sessions.get(position).getAnswerSheet().isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager)
                    holder.itemView.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed; only the password text is the clip's content.
            ClipData clip = ClipData.newPlainText("label", sessions.get(position).getAnswerSheet());
            if (clipboard != null && clip != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Password Copied",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openVideo(int position,View view) {

        String link = sessions.get(position).getFinishedAt();

        // The link is checked again at tap time rather than relying on the button's bind-time
        // visibility.
        if(link.isEmpty()){
            Toast.makeText(context, "Video not available", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sessions.get(position).getFinishedAt()));
            context.startActivity(intent);
        }
    }


    @Override
    public int getItemCount() {
        return sessions.size();
    }

    /**
     * Plain view lookups in a row layout shared with the live session list; timerView is hidden on
     * every bind here.
     */
    public static class PastSessionViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView timerView;
        TextView topicView;
        TextView passView;
        Button joinButton;
        public PastSessionViewHolder(View view){
            super(view);
            dateView = view.findViewById(R.id.tv_date);
            timerView = view.findViewById(R.id.tv_timer);
            topicView = view.findViewById(R.id.tv_topic);
            passView = view.findViewById(R.id.pass);
            joinButton = view.findViewById(R.id.btn_joinNow);

        }
    }
}
