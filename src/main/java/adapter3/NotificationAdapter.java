/*
 * Holds notifications that are added one at a time and shows each as a row with a title, a
 * description and a date, drawn bold while unread. Resource fields are reused: description is the
 * title, url the body, format the date, owner '0' marks unread, and thumbnail is the id that
 * markAsRead matches. addNotification and clearNotifications always redraw after changing the
 * list, while markAsRead redraws only when the list is non-empty.
 */
package adapter3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;

import java.util.ArrayList;

import model.Resource;

public class NotificationAdapter extends BaseAdapter {

    ArrayList<Resource> notifications;
    Context context;
    /**
     * Built once from the context and reused for every row inflation.
     */
    LayoutInflater inflater;

    public NotificationAdapter(Context context) {
        this.context = context;
        this.notifications = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    public void addNotification(Resource resource) {
        notifications.add(resource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int i) {
        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NotificationViewHolder notificationViewHolder;
        // A new row is inflated and its three views are cached in a holder kept in the view's tag;
        // recycled rows reuse that holder.
        if (view == null) {

            notificationViewHolder = new NotificationViewHolder();
            view = inflater.inflate(R.layout.custom_row_notification, viewGroup, false);
            notificationViewHolder.dateIndicator =
                    (CustomTextviews) view.findViewById(R.id.dateIndicator);
            notificationViewHolder.titleText =
                    (TextView) view.findViewById(R.id.notificationTitle);
            notificationViewHolder.descriptionText =
                    (TextView) view.findViewById(R.id.notificationDescription);
            view.setTag(notificationViewHolder);
        } else {
            notificationViewHolder = (NotificationViewHolder) view.getTag();
        }
        notificationViewHolder.titleText.setText(notifications.get(i).getDescription());
        notificationViewHolder.descriptionText.setText(notifications.get(i).getUrl());
        notificationViewHolder.dateIndicator.setText(notifications.get(i).getFormat());
        // All three views get bold or normal set in both branches, because a recycled row may
        // still carry the style of an earlier item. Owner '0' means bold and any other value means
        // normal.
        if (notifications.get(i).getOwner().equalsIgnoreCase("0")) {
            notificationViewHolder.titleText.setTypeface(null, Typeface.BOLD);
        } else {
            notificationViewHolder.titleText.setTypeface(null, Typeface.NORMAL);
        }
        if (notifications.get(i).getOwner().equalsIgnoreCase("0")) {
            notificationViewHolder.descriptionText.setTypeface(null, Typeface.BOLD);
        } else {
            notificationViewHolder.descriptionText.setTypeface(null, Typeface.NORMAL);
        }
        if (notifications.get(i).getOwner().equalsIgnoreCase("0")) {
            notificationViewHolder.dateIndicator.setTypeface(null, Typeface.BOLD);
        } else {
            notificationViewHolder.dateIndicator.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

    static class NotificationViewHolder {

        CustomTextviews dateIndicator;
        TextView titleText;
        TextView descriptionText;
    }

    public void clearNotifications() {
        if (notifications != null) {
            notifications.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Every entry whose thumbnail equals the id, ignoring case, gets owner '1', so duplicates are
     * all marked; with an empty list it returns without a redraw.
     */
    public void markAsRead(String notificationId) {
        if (notifications != null && notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).getThumbnail().equalsIgnoreCase(notificationId)) {
                    notifications.get(i).setOwner("1");
                }
            }
            notifyDataSetChanged();
        }
    }
}
