/*
 * Shows upcoming or live sessions with a per-row countdown to each session's end and a join button
 * that works only between the session's start and end. Each bind cancels the holder's previous
 * CountDownTimer and starts a new one. Every second that timer recomputes the remaining time from
 * the wall clock, writes it as HH:MM:SS, and enables or greys the button. The holder cancels its
 * timer when its view leaves the window and restarts it on return. A tap on the button opens
 * getQuizTitle as a URI.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;
import java.util.Locale;

import model.QuizAttempt;

public class SessionTimerAdapter extends RecyclerView.Adapter<SessionTimerAdapter.SessionViewHolder> {
    List<QuizAttempt> sessions;
    Context context;
    /**
     * Shared by all rows and overwritten by whichever timer ticked last; it holds no per-row
     * state.
     */
    String timeText;
    public SessionTimerAdapter(Context context, List<QuizAttempt> sessions){
        this.sessions = sessions;
        this.context = context;
    }
    @Override
    public SessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_session_list_row,null);
        return new SessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SessionViewHolder holder, @SuppressLint("RecyclerView") int position) {

        String dateShow = context.getResources().getString(R.string.session_calender)+" "+
                sessions.get(position).getStartedAt()+" | "+
                context.getResources().getString(R.string.session_watch)+" ";


        CommonUtil.applyFont(context, holder.dateView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.SESSION_FONT, 0);
        CommonUtil.applyFont(context, holder.timerView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.SESSION_FONT, 0);

        holder.dateView.setText(dateShow);
        holder.topicView.setText(sessions.get(position).getToken());

        // Both values are epoch seconds compared against System.currentTimeMillis() / 1000;
        // getDurationSeconds is read as the end and getScore as the start.
        long endTime = sessions.get(position).getDurationSeconds();
        long startTime = sessions.get(position).getScore();

        // Holders are recycled, so without this cancel the old timer would keep writing another
        // session's countdown into this row.
        if(holder.timer != null){
            holder.timer.cancel();
        }



        // CountDownTimer takes milliseconds, so the seconds left until endTime (epoch seconds)
        // are converted; at least one tick runs for sessions already ended.
        holder.timer = new CountDownTimer(Math.max(endTime - System.currentTimeMillis() / 1000, 1) * 1000 ,1000){

            // Each tick ignores millisUntilFinished and recomputes from the clock, so the display
            // stays correct even after the timer restarts from its full length on reattach.
            @Override
            public void onTick(long millisUntilFinished) {
                long nowSeconds = System.currentTimeMillis() / 1000;
                // rest time
                long remainingSeconds = endTime - nowSeconds;
                // For 3725 seconds left: 3725 % 60 = 5 seconds, (3725 % 3600) / 60 = 1 minute and
                // 3725 / 3600 = 1 hour, shown as 01:01:05.
                long restSeconds = remainingSeconds % 60;
                long restMinutes = (remainingSeconds % 3600) / 60;
                long restHours = remainingSeconds / 3600;
                // Days are computed separately; the displayed hours include whole days, so one day
                // and two hours shows 26:00:00.
                long restDays = remainingSeconds / 86400;

                Log.e("Tims min sec", "min = " + restMinutes + " ," + restSeconds);
                Log.e("days", "days = " + restDays);

                int res;
                if (restDays < 0) {
                    res = -1;
                } else if (restDays == 0) {
                    res = 0;
                } else {
                    res = 1;
                }

                timeText = String.format(
                        Locale.ENGLISH,
                        "%02d:%02d:%02d",
                        restHours, restMinutes, restSeconds
                );
                // Once the end has passed, all three parts are zero or negative (-30 gives 0, 0
                // and -30), so the zero text is shown and the timer stops instead of printing
                // negative values.
                if (restHours <= 0 && restMinutes <= 0 && restSeconds <= 0) {
                    holder.timer.cancel();
                    holder.timerView.setText(context.getResources().getString(R.string.zero_timer));
                }
                else
                    holder.timerView.setText(timeText);

                // The window is half-open: the button works from startTime up to but not including
                // endTime. Outside that window it is disabled and painted gray, and the saved
                // background is restored when the window is reached.
                if (nowSeconds >= startTime && nowSeconds < endTime) {
                    holder.joinButton.setEnabled(true);
                    holder.joinButton.setActivated(true);
                    holder.joinButton.setBackground(holder.joinBackground);

                }
                else {
                    holder.joinButton.setEnabled(false);
                    holder.joinButton.setBackgroundColor(Color.GRAY);

                }

                // The click listener is reassigned on every tick; it uses the bind-time position
                // and looks up sessions at tap time.
                holder.joinButton.setOnClickListener(v -> {
                    openLink(position, v);

                });
                Log.d("HELLO", "onTick: "+timeText);
            }

            @Override
            public void onFinish() {
                holder.timerView.setText(context.getResources().getString(R.string.zero_timer));
            }


            private void openLink(int position,View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(sessions.get(position).getQuizTitle()));
                context.startActivity(intent);
            }
        }.start();

        Log.d("HELLO22", "onTick: "+timeText);

    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView timerView;
        TextView topicView;
        public CountDownTimer timer;
        Button joinButton;
        /**
         * Captured once when the holder is built, before any tick greys the button, so it holds
         * the layout's own background for restoring.
         */
        Drawable joinBackground;
        public SessionViewHolder(View view){
            super(view);
            dateView = view.findViewById(R.id.tv_date);
            timerView = view.findViewById(R.id.tv_timer);
            topicView = view.findViewById(R.id.tv_topic);
            joinButton = view.findViewById(R.id.btn_joinNow);
            joinBackground = joinButton.getBackground();
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // start restarts the countdown from its full original length; the remaining
                    // time shown still comes from the clock in onTick.
                    if (timer != null) {
                        timer.cancel();
                        timer.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops ticks while the row is off screen so they do not update a detached
                    // view.
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });

        }
    }
}
