/*
 * Shows dashboard features with an icon glyph and a name, dimming disabled ones to half opacity.
 * Tapping an enabled feature opens the feature dialog with the sections list, and a disabled one
 * shows a short toast. The number of rows comes from the count passed in, not from the list size.
 */
package dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;
import java.util.List;

import model.AnswerItem;
import model.DashboardFeature;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    List<DashboardFeature> items;
    /**
     * Starts empty, but the constructor replaces it with the caller's list.
     */
    private List<AnswerItem> sections = new ArrayList<>();
    /**
     * Must not exceed items.size(), since each bound position indexes items directly.
     */
    int count;

    public FeatureAdapter(List<DashboardFeature> items, int count, List<AnswerItem> sections) {
        this.items = items;
        this.count = count;
        this.sections = sections;
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Enabled features are drawn fully opaque, disabled ones at 0.5 alpha.
        holder.layout.setAlpha((items.get(position).isEnabled()) ? 1.0f : 0.5f);
        // The icon code is wrapped as a numeric HTML character reference, so code 61441 renders as
        // the character "&#61441;".
        holder.iconText.setText(Html.fromHtml("&#"+items.get(position).getIconCode()+";"));
        holder.nameText.setText( items.get(position).getName());
        holder.itemView.setOnClickListener(view -> onItemClick(position, holder, view));
    }

    /**
     * Reads the enabled flag at click time for the position captured on bind; the dialog gets the
     * feature name and the whole sections list.
     */
    private void onItemClick(int position, FeatureViewHolder holder, View view) {

        if(items.get(position).isEnabled()){
            B2bDashboard m = new B2bDashboard();
            m.showFeatureDialog(items.get(position).getName(), sections, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
        } else {
            Toast.makeText(holder.itemView.getContext(), "This feature is not available for you." , Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_dashbord_rc_view, parent, false);

        return new FeatureViewHolder(root);
    }

    @Override
    public int getItemCount() {
        // Returning count rather than items.size() lets a caller show just the first count
        // features, for example 4 of 10.
        return count;
    }

    public static class FeatureViewHolder extends RecyclerView.ViewHolder {
        TextView iconText, nameText;
        LinearLayout layout;

        public FeatureViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconText = itemView.findViewById(R.id.icon);
            this.nameText = itemView.findViewById(R.id.name);
            this.layout = itemView.findViewById(R.id.linear_layout);
        }
    }

}
