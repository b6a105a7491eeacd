/*
 * Handles the Yes button of the delete dialog from UploadImageAdapter: it removes the sheet at the
 * given position, passes the shorter list back through setItems, and tells the listener once no
 * images remain.
 */
package adapter3;

import android.content.DialogInterface;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final UploadImageAdapter adapter;
    final int position;

    DeleteClickListener(UploadImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.images.remove(position);
        adapter.setItems(adapter.images);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Position", "" + position);
        if (adapter.images.size() == 0 && adapter.listener != null) {
            adapter.listener.onAllImagesRemoved();
        }
    }
}
