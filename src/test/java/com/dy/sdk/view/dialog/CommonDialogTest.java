/*
 * Builds each dialog and popup of the SDK the way a screen would, then clicks its views by id and
 * checks visibility, texts, which listeners fired and whether it closed. record returns a listener
 * that appends a name to the shared clicks list, so the list's string form shows the click order.
 * text reads a view's text by casting it to TextView. Popups and sheets are tapped through their
 * getters or by id, and the cascading list is fed small trees made by node.
 */
package com.dy.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.listener.BottomDialogClickLister;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.view.SelectMultiLayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** S16: the dialogs and popups, each built and shown by a screen as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private Activity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every call returns a new listener, and all of them write into the same list, so one case can
     * tell its buttons apart.
     */
    private OnDialogButtonClickListener record(final String name) {
        return new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View v) {
                clicks.add(name);
            }
        };
    }

    /** A two-button question, as the experiment download asks it: the right button answers and closes. */
    @Test
    public void twoButtonDialogAnswersAndCloses() {
        new CommonDialog.TwoButtonBuilder(activity)
                .setTitle("提示")
                .setContentText("当前不是Wi-Fi，继续下载？")
                .setLeftButtonText("取消")
                .setRightButtonText("继续")
                .setLeftClickListener(record("left"))
                .setRightClickListener(record("right"))
                .setIsNeedToShow(true)
                .build();
        // setIsNeedToShow(true) makes build show the dialog itself, so the shown dialog is fetched
        // from ShadowDialog.getLatestDialog instead of from a returned reference.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("提示", text(shown, R.id.tv_title));
        assertEquals("当前不是Wi-Fi，继续下载？", text(shown, R.id.tv_content));
        // With two buttons the centre button is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.tv_center).getVisibility());
        assertEquals("继续", text(shown, R.id.tv_right));

        shown.findViewById(R.id.tv_right).performClick();
        assertEquals("[right]", clicks.toString());
        // By default the right button dismisses the dialog after calling its listener.
        assertFalse(shown.isShowing());
    }

    /** One button spans the bottom; the side buttons and separators are hidden. No title: the text stays. */
    @Test
    public void oneButtonHidesTheSideButtons() {
        CommonDialog dialog = new CommonDialog.OneButtonBuilder(activity)
                .setContentText("已保存").setCenterButtonText("知道了").setCenterClickListener(record("center")).build();
        // Without setIsNeedToShow the builder returns the dialog unshown.
        assertFalse(dialog.isShowing());
        dialog.show();
        // With one button the side buttons and their separator lines are hidden, and the title is
        // hidden too because none was set.
        for (int id : new int[]{R.id.tv_left, R.id.tv_right, R.id.line_left, R.id.line_right, R.id.tv_title}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_content).getVisibility());
        dialog.findViewById(R.id.tv_center).performClick();
        assertEquals("[center]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    /** An empty left text leaves only the right button; a button set not to dismiss keeps the dialog open. */
    @Test
    public void twoButtonWithoutLeftTextAndWithoutDismiss() {
        CommonDialog dialog = new CommonDialog.TwoButtonBuilder(activity).setTitle("标题")
                .setLeftButtonText("").setRightClickListener(record("right")).setIsRightDismissAfterClick(false).build();
        dialog.show();
        // An empty left text hides the left button, and with no content text set the content view
        // is hidden as well.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_left).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_content).getVisibility());
        dialog.findViewById(R.id.tv_right).performClick();
        // Both clicks reach the listener, and setIsRightDismissAfterClick(false) keeps the dialog
        // open between them.
        dialog.findViewById(R.id.tv_right).performClick();
        assertEquals("[right, right]", clicks.toString());
        assertTrue(dialog.isShowing());
    }

    /** Three buttons, and a caller's own view under the text; built again, the new dialog takes the view as it was. */
    @Test
    public void threeButtonsWithACustomView() {
        TextView extra = new TextView(activity);
        extra.setText("更新内容");
        CommonDialog.ThreeButtonBuilder builder = new CommonDialog.ThreeButtonBuilder(activity).setContentText("有新版本")
                .setContentView(extra).setCenterClickListener(record("later"));
        CommonDialog dialog = builder.build();
        dialog.show();
        // None of the three texts was set, so these are the builder's own defaults.
        assertEquals("取消", text(dialog, R.id.tv_left));
        assertEquals("稍后", text(dialog, R.id.tv_center));
        assertEquals("确定", text(dialog, R.id.tv_right));
        // The caller's view is added into rlt_content, the container below the text.
        assertSame(dialog.findViewById(R.id.rlt_content), extra.getParent());
        dialog.findViewById(R.id.tv_center).performClick();
        assertEquals("[later]", clicks.toString());
        assertFalse(dialog.isShowing());

        // Building again moves the same view into the new dialog's container and leaves its top
        // padding as it was, so repeated builds do not add padding each time.
        int top = extra.getPaddingTop();
        CommonDialog again = builder.build();
        assertSame(again.findViewById(R.id.rlt_content), extra.getParent());
        assertEquals(top, extra.getPaddingTop());
    }

    /** The download progress: the bar's maximum is fixed when built; progress and speed follow setProgress. */
    @Test
    public void loadProgressDialogShowsProgressAndSpeed() {
        LoadProgressDialog dialog = new LoadProgressDialog(activity, "正在下载", true, false, 100);
        // The dialog is already showing after construction, without a call to show.
        assertTrue(dialog.isShowing());
        dialog.setProgress(42, "128KB/s");
        dialog.setMessage("正在解压");
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.pb_loading);
        // The bar's maximum is the last constructor argument, 100.
        assertEquals(100, bar.getMax());
        assertEquals(42, bar.getProgress());
        assertEquals("128KB/s", text(dialog, R.id.tv_load_speed));
        assertEquals("正在解压", text(dialog, R.id.tv_content));
    }

    /**
     * The bottom sheet: the two rows and the button go to the listener; a tap on the backdrop closes it.
     * Shown without a listener, they do nothing.
     */
    @Test
    public void bottomDialogReportsTheRowsAndClosesOnTheBackdrop() {
        BottomDialog dialog = new BottomDialog(activity);
        // The first row goes to onClickTop, the second row to onClickCenter, and the submit button
        // to onClickBottom, which is why the recorded order reads top, center, bottom.
        dialog.show("拍照", "从相册选择", "取消", new BottomDialogClickLister() {
            @Override
            public void onClickTop() {
                clicks.add("top");
            }

            @Override
            public void onClickBottom() {
                clicks.add("bottom");
            }

            @Override
            public void onClickCenter() {
                clicks.add("center");
            }
        });
        assertEquals("拍照", dialog.getTvChoice1().getText().toString());
        assertEquals("从相册选择", dialog.getTvChoice2().getText().toString());
        dialog.getTop().performClick();
        dialog.getCenter().performClick();
        dialog.getSubmitBtn().performClick();
        assertEquals("[top, center, bottom]", clicks.toString());
        // Tapping the rows and the button leaves the sheet open; only the rv_dialog backdrop
        // closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rv_dialog).performClick();
        assertFalse(dialog.isShowing());

        BottomDialog plain = new BottomDialog(activity);
        // Shown with no listener, the rows and the button do nothing and the sheet stays open.
        plain.show();
        plain.getTop().performClick();
        plain.getSubmitBtn().performClick();
        assertTrue(plain.isShowing());
    }

    /** Three cascading lists given new data with nothing selected show no third list left from the old data. */
    @Test
    public void multiLayerListsTakeNewData() {
        SelectMultiLayerView<Node> view = new SelectMultiLayerView<>(activity);
        // Cascading depth is 3, and the first tree marks the first two levels selected, so the
        // third list shows the one leaf.
        view.setDatas(Collections.singletonList(node("物理", true, node("力学", true, node("杠杆", false, null)))), 3);
        assertEquals(1, view.lv_three.getAdapter().getCount());
        // With nothing selected in the new tree, the third list is empty instead of keeping the
        // leaf from the old data.
        view.setDatas(Collections.singletonList(node("化学", false, node("无机", false, node("酸碱", false, null)))), 3);
        assertEquals(0, view.lv_three.getAdapter().getCount());
    }

    /**
     * A minimal concrete subtype, so that the generic view and the bean have an element type.
     */
    static class Node extends BeanSelectKeyValue<Node> {
    }

    private static Node node(String name, boolean select, Node child) {
        Node n = new Node();
        n.setName(name);
        n.setSelect(select);
        // A null child leaves a null sublist, which marks a leaf.
        n.setSubList(child == null ? null : Collections.singletonList(child));
        return n;
    }

    /** The one-list popup: the first item starts selected, select() moves the mark, a tap reports the item and leaves one mark. */
    @Test
    public void singleSelectPopupReportsTheTappedItem() {
        SingleSelectPopupWindow popup = new SingleSelectPopupWindow(activity);
        List<String> items = new ArrayList<>();
        items.add("全部");
        items.add("未完成");
        items.add("已完成");
        popup.setData(items);
        // select moves the mark to the third item.
        popup.select("已完成");
        popup.setOnSelectItemListener(new SingleSelectPopupWindow.OnSelectItemListener() {
            @Override
            public void onSelect(String value) {
                clicks.add(value);
            }
        });
        View anchor = activity.findViewById(android.R.id.content);
        popup.showAsDropDown(anchor, 0, 0);
        assertTrue(popup.isShowing());
        android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(R.id.lv_select_one);
        // The list is measured and laid out by hand before its rows are read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 600);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_select_true).getVisibility());
        // Clicks row 1 with position 1 and id 1; the listener receives that row's string.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("[未完成]", clicks.toString());
        for (int i = 0; i < 3; i++) {
            View shown = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_select_true);
            // Only the tapped row keeps its mark; the others are INVISIBLE, not GONE.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, shown.getVisibility());
        }
        // A tap on the popup's content view dismisses it.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
