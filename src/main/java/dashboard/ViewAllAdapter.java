/*
 * Lists every dashboard feature with an icon glyph and name, dimming disabled ones to half
 * opacity. Tapping an enabled feature opens the feature dialog with the sections list, while a
 * disabled one shows a toast. It works like FeatureAdapter but sizes itself from the full list.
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

import java.util.List;

import model.AnswerItem;
import model.DashboardFeature;

public class ViewAllAdapter extends RecyclerView.Adapter<ViewAllAdapter.ViewAllViewHolder> {

    private List<DashboardFeature> items;
    private List<AnswerItem>  sections;

    public ViewAllAdapter(List<DashboardFeature> items, List<AnswerItem>  sections) {
        this.items = items;
        this.sections = sections;
    }

    @Override
    public void onBindViewHolder(ViewAllViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.layout.setAlpha((items.get(position).isEnabled()) ? 1.0f : 0.5f);
            // The icon code is turned into a numeric HTML character reference, so a code of 61441
            // renders as the single character with that code point.
            holder.iconText.setText(Html.fromHtml("&#"+items.get(position).getIconCode()+";"));
            holder.nameText.setText( items.get(position).getName());

        // The handler checks isEnabled when tapped, using the position captured at bind time, and
        // creates a B2bDashboard just to call showFeatureDialog with a new Dialog.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position).isEnabled()) {
                    B2bDashboard m = new B2bDashboard();
                    m.showFeatureDialog(items.get(position).getName(), sections, holder.itemView.getContext(), new Dialog(holder.itemView.getContext()));
                } else {
                    Toast.makeText(holder.itemView.getContext(), "This feature is not available for you.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public ViewAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View root = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.new_dashbord_view_all_item, parent, false);

        return new ViewAllViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // Unlike FeatureAdapter, the row count here is always the whole list.
            return items.size();
        }

        public static class ViewAllViewHolder extends RecyclerView.ViewHolder {
            TextView iconText, nameText;
            LinearLayout layout;

            public ViewAllViewHolder(@NonNull View itemView) {
                super(itemView);
                this.iconText = itemView.findViewById(R.id.icon);
                this.nameText = itemView.findViewById(R.id.name);
                this.layout = itemView.findViewById(R.id.linear_layout);
            }
        }
}
