/*
 * Shows tab items in a full-screen dialog as a three-column grid. The constructor keeps the given
 * lists, and onViewCreated flattens every inner list of tabGroups in order into one list. It
 * passes that list with tabItems to ViewAllAdapter. Any toolbar menu item dismisses the dialog.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import dashboard.ViewAllAdapter;

import model.AnswerItem;

import java.util.ArrayList;
import java.util.List;

public class AllTabsSheet extends DialogFragment {
    private List<List> tabGroups;
    private List<AnswerItem> tabItems;
    private RecyclerView recyclerView;

    /**
     * Gives an empty grid. When the system recreates the fragment it uses this constructor, so the
     * recreated dialog shows no items.
     */
    public AllTabsSheet() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The lists are stored, not copied; the first assignment is replaced at once by tabGroup.
     * tabGroup must be non-null, since onViewCreated reads its size.
     */
    public AllTabsSheet(List<List> tabGroup, List<AnswerItem> tabItems) {
        this.tabGroups = new ArrayList<>();
        this.tabGroups = tabGroup;
        this.tabItems = tabItems;
    }

    private boolean onToolbarItemClick(MenuItem item) {
        // Dismiss the sheet when a toolbar menu item is clicked
        dismiss();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog itself is created, for the
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.view_all_tab_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClick);

        recyclerView = view.findViewById(R.id.rc);

        List mainList = new ArrayList();

        // Concatenates the groups in order, so [[a, b], [c]] becomes [a, b, c].
        for(int i = 0; i< tabGroups.size(); i++){
            mainList.addAll(tabGroups.get(i));
        }
        ViewAllAdapter myAdapter = new ViewAllAdapter(mainList, tabItems);
        recyclerView.setAdapter(myAdapter);
        // Fixed size tells RecyclerView that changes to the adapter's content do not alter the
        // view's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }
}
