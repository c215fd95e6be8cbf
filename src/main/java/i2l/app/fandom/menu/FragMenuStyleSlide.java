package i2l.app.fandom.menu;

import i2l.app.fandom.R;

/**
 * Cafe home without tabs: the left drawer's menu list moves the pager.
 */
public class FragMenuStyleSlide extends FragCafeHome {

    @Override
    protected int getLayoutId() {
        return R.layout.menu_style_slide;
    }
}
