/*
 * Wraps a popup window around a given content view, sizes it to that view's natural size, and
 * offers placements relative to an anchor view. Size setters return the helper so they can be
 * chained before one of the show calls.
 */
package view.helper;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import display.DisplayScale;

public class PopMenuHelper {

    PopupWindow popupWindow;
    public View view;

    public PopMenuHelper(View view) {
        popupWindow = new PopupWindow(view);
        this.view = view;
        // Zero specs mean unspecified, so the view reports the size it wants, which becomes the
        // popup's width and height.
        view.measure(0, 0);
        popupWindow.setWidth(view.getMeasuredWidth());
        popupWindow.setHeight(view.getMeasuredHeight());
        // A background is set together with outside-touchable so touches outside the popup can
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

    }

    public static PopMenuHelper build(View view) {
        return new PopMenuHelper(view);
    }

    /**
     * 隐藏窗口
     */
    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public PopMenuHelper setHeight(float height) {
        // The float overload scales by the display factor and truncates, while the int overload
        // takes raw pixels unchanged.
        popupWindow.setHeight((int) (height * DisplayScale.heightScale));
        return this;
    }

    public PopMenuHelper setHeight(int height) {
        popupWindow.setHeight(height);
        return this;
    }

    public PopMenuHelper setWidth(float width) {
        popupWindow.setWidth((int) (width * DisplayScale.widthScale));
        return this;
    }

    public void showAsDropDown(View anchor) {
        popupWindow.update();
        popupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDownMid(View anchor) {
        popupWindow.update();
        // Shifting by one halves the width, so a 200 px anchor starts the popup at its 100 px
        // midpoint.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() >> 1, 0);
    }

    public void showAsDropLeft(View anchor) {
        popupWindow.update();
        // Moving left by the popup width and up by the anchor height puts the popup's right edge
        // at the anchor's left edge, level with its top.
        popupWindow.showAsDropDown(anchor, -popupWindow.getWidth(), -anchor.getHeight());
    }

    public void showAsDropLeft(View anchor, int xOff, int yOff) {
        popupWindow.update();
        popupWindow.showAsDropDown(anchor, -popupWindow.getWidth() + xOff, -anchor.getHeight() + yOff);
    }

    /**
     * 在锚点下方与锚点右边对齐
     */
    public void showAsDropRight(View anchor) {
        popupWindow.update();
        // A 200 px anchor and a 120 px popup give an 80 px offset, aligning both right edges.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWindow.getWidth(), 0);
    }

    public PopMenuHelper showAsUp(View anchor) {
        popupWindow.update();
        // Centred horizontally; raising by both heights places the popup's bottom on the anchor's
        // top.
        popupWindow.showAsDropDown(anchor, (anchor.getWidth() - popupWindow.getWidth()) / 2, -(popupWindow.getHeight() + anchor.getHeight()));
        return this;
    }

    /**
     * 按gravity及偏移在Parent View中显示弹出窗口
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow != null)
            popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showOnParent(View anchor) {
        popupWindow.update();
        // Unary minus binds before the shift, so a 101 px anchor gives -101 >> 1 = -51, lifting
        // the popup about halfway.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() >> 1, -anchor.getHeight() >> 1);
    }

}
