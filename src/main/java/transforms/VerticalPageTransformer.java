package transforms;

import android.view.View;

import com.pelriTro.android.gtaMyTestPrep.vertical_pager_transforms.BasePageTransformer;

/**
 * Page transform of the vertical GK pager (GkUpdatesNew): pages outside (-1, 1] are hidden, and each visible page
 * cancels the pager's sideways slide and moves vertically by the same fraction of its height.
 */
public class VerticalPageTransformer extends BasePageTransformer {
    @Override
    protected void transformAlpha(View page, float position) {
        page.setAlpha(position < -1 || position > 1 ? 0 : 1);
    }

    @Override
    protected void transformTranslation(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }
}
