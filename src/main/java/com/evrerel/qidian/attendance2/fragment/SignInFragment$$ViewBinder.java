/*
 * Fills the view fields of a SignInFragment from an inflated hierarchy and clears them again, as
 * the ButterKnife.ViewBinder contract requires. bind looks up each id through the Finder, which
 * hides whether the source is a View, Activity or Dialog, and casts the result to the field's
 * declared type. unbind sets the same fields back to null. The fragment calls ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView, so the fields can be used only between
 * those two calls. This class assigns the fields directly, so the fragment must keep them
 * non-private and in this package.
 */
package com.evrerel.qidian.attendance2.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrerel.qidian.R;

/**
 * The type bound lets one binder serve SignInFragment or any subclass, which inherits the same
 * fields and must inflate a layout with the same ids.
 */
public class SignInFragment$$ViewBinder<T extends SignInFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each id once, in the order the fragment declares its fields. Every lookup is
   * required: if the layout lacks an id or holds a view of another type, ButterKnife throws an
   * exception whose message quotes the description. Fields before the failing one are then already
   * set and later ones stay unassigned. source is the object passed to ButterKnife.bind, which
   * here is the fragment's cached root view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; it only carries the found view from findRequiredView to the cast or
    // the plain assignment.
    View view;
    // The third argument is only text for the error message. It names the field so that a failed
    // lookup can be traced back to its declaration.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    // castView takes its target type from the assignment, so this checks for a TextView. Changing
    // a field's declared type in the fragment changes what this check accepts.
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tv_group, "field 'tvGroup'");
    target.tvGroup = finder.castView(view, R.id.tv_group, "field 'tvGroup'");
    view = finder.findRequiredView(source, R.id.tv_record, "field 'tvRecord'");
    target.tvRecord = finder.castView(view, R.id.tv_record, "field 'tvRecord'");
    view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.iv_right, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.tv_time1, "field 'tvTime1'");
    target.tvTime1 = finder.castView(view, R.id.tv_time1, "field 'tvTime1'");
    view = finder.findRequiredView(source, R.id.iv_waiqin1, "field 'ivWaiqin1'");
    target.ivWaiqin1 = finder.castView(view, R.id.iv_waiqin1, "field 'ivWaiqin1'");
    view = finder.findRequiredView(source, R.id.iv_zhengchang1, "field 'ivZhengchang1'");
    target.ivZhengchang1 = finder.castView(view, R.id.iv_zhengchang1, "field 'ivZhengchang1'");
    view = finder.findRequiredView(source, R.id.tv_log, "field 'tvLog'");
    target.tvLog = finder.castView(view, R.id.tv_log, "field 'tvLog'");
    view = finder.findRequiredView(source, R.id.tv_result1, "field 'tvResult1'");
    target.tvResult1 = finder.castView(view, R.id.tv_result1, "field 'tvResult1'");
    view = finder.findRequiredView(source, R.id.tv_tile1, "field 'tvTile1'");
    target.tvTile1 = finder.castView(view, R.id.tv_tile1, "field 'tvTile1'");
    view = finder.findRequiredView(source, R.id.tv_now_time1, "field 'tvNowTime1'");
    target.tvNowTime1 = finder.castView(view, R.id.tv_now_time1, "field 'tvNowTime1'");
    // The sign buttons, like the ll_sign rows, are declared as LinearLayout, so the layout must
    // use a LinearLayout or a subclass under these ids or the cast fails.
    view = finder.findRequiredView(source, R.id.btn_sign1, "field 'btnSign1'");
    target.btnSign1 = finder.castView(view, R.id.btn_sign1, "field 'btnSign1'");
    view = finder.findRequiredView(source, R.id.tv_location1, "field 'tvLocation1'");
    target.tvLocation1 = finder.castView(view, R.id.tv_location1, "field 'tvLocation1'");
    view = finder.findRequiredView(source, R.id.ll_sign1, "field 'llSign1'");
    target.llSign1 = finder.castView(view, R.id.ll_sign1, "field 'llSign1'");
    view = finder.findRequiredView(source, R.id.tv_time2, "field 'tvTime2'");
    target.tvTime2 = finder.castView(view, R.id.tv_time2, "field 'tvTime2'");
    view = finder.findRequiredView(source, R.id.iv_waiqin2, "field 'ivWaiqin2'");
    target.ivWaiqin2 = finder.castView(view, R.id.iv_waiqin2, "field 'ivWaiqin2'");
    view = finder.findRequiredView(source, R.id.iv_zhengchang2, "field 'ivZhengchang2'");
    target.ivZhengchang2 = finder.castView(view, R.id.iv_zhengchang2, "field 'ivZhengchang2'");
    view = finder.findRequiredView(source, R.id.tv_result2, "field 'tvResult2'");
    target.tvResult2 = finder.castView(view, R.id.tv_result2, "field 'tvResult2'");
    view = finder.findRequiredView(source, R.id.tv_title2, "field 'tvTitle2'");
    target.tvTitle2 = finder.castView(view, R.id.tv_title2, "field 'tvTitle2'");
    view = finder.findRequiredView(source, R.id.tv_now_time2, "field 'tvNowTime2'");
    target.tvNowTime2 = finder.castView(view, R.id.tv_now_time2, "field 'tvNowTime2'");
    view = finder.findRequiredView(source, R.id.btn_sign2, "field 'btnSign2'");
    target.btnSign2 = finder.castView(view, R.id.btn_sign2, "field 'btnSign2'");
    view = finder.findRequiredView(source, R.id.tv_location2, "field 'tvLocation2'");
    target.tvLocation2 = finder.castView(view, R.id.tv_location2, "field 'tvLocation2'");
    view = finder.findRequiredView(source, R.id.ll_sign2, "field 'llSign2'");
    target.llSign2 = finder.castView(view, R.id.ll_sign2, "field 'llSign2'");
    view = finder.findRequiredView(source, R.id.tv_time3, "field 'tvTime3'");
    target.tvTime3 = finder.castView(view, R.id.tv_time3, "field 'tvTime3'");
    view = finder.findRequiredView(source, R.id.iv_waiqin3, "field 'ivWaiqin3'");
    target.ivWaiqin3 = finder.castView(view, R.id.iv_waiqin3, "field 'ivWaiqin3'");
    view = finder.findRequiredView(source, R.id.iv_zhengchang3, "field 'ivZhengchang3'");
    target.ivZhengchang3 = finder.castView(view, R.id.iv_zhengchang3, "field 'ivZhengchang3'");
    view = finder.findRequiredView(source, R.id.tv_result3, "field 'tvResult3'");
    target.tvResult3 = finder.castView(view, R.id.tv_result3, "field 'tvResult3'");
    view = finder.findRequiredView(source, R.id.tv_title3, "field 'tvTitle3'");
    target.tvTitle3 = finder.castView(view, R.id.tv_title3, "field 'tvTitle3'");
    view = finder.findRequiredView(source, R.id.tv_now_time3, "field 'tvNowTime3'");
    target.tvNowTime3 = finder.castView(view, R.id.tv_now_time3, "field 'tvNowTime3'");
    view = finder.findRequiredView(source, R.id.btn_sign3, "field 'btnSign3'");
    target.btnSign3 = finder.castView(view, R.id.btn_sign3, "field 'btnSign3'");
    view = finder.findRequiredView(source, R.id.tv_location3, "field 'tvLocation3'");
    target.tvLocation3 = finder.castView(view, R.id.tv_location3, "field 'tvLocation3'");
    view = finder.findRequiredView(source, R.id.ll_sign3, "field 'llSign3'");
    target.llSign3 = finder.castView(view, R.id.ll_sign3, "field 'llSign3'");
    view = finder.findRequiredView(source, R.id.tv_time4, "field 'tvTime4'");
    target.tvTime4 = finder.castView(view, R.id.tv_time4, "field 'tvTime4'");
    view = finder.findRequiredView(source, R.id.iv_waiqin4, "field 'ivWaiqin4'");
    target.ivWaiqin4 = finder.castView(view, R.id.iv_waiqin4, "field 'ivWaiqin4'");
    view = finder.findRequiredView(source, R.id.iv_zhengchang4, "field 'ivZhengchang4'");
    target.ivZhengchang4 = finder.castView(view, R.id.iv_zhengchang4, "field 'ivZhengchang4'");
    view = finder.findRequiredView(source, R.id.tv_result4, "field 'tvResult4'");
    target.tvResult4 = finder.castView(view, R.id.tv_result4, "field 'tvResult4'");
    view = finder.findRequiredView(source, R.id.tv_title4, "field 'tvTitle4'");
    target.tvTitle4 = finder.castView(view, R.id.tv_title4, "field 'tvTitle4'");
    view = finder.findRequiredView(source, R.id.tv_now_time4, "field 'tvNowTime4'");
    target.tvNowTime4 = finder.castView(view, R.id.tv_now_time4, "field 'tvNowTime4'");
    view = finder.findRequiredView(source, R.id.btn_sign4, "field 'btnSign4'");
    target.btnSign4 = finder.castView(view, R.id.btn_sign4, "field 'btnSign4'");
    view = finder.findRequiredView(source, R.id.tv_location4, "field 'tvLocation4'");
    target.tvLocation4 = finder.castView(view, R.id.tv_location4, "field 'tvLocation4'");
    view = finder.findRequiredView(source, R.id.ll_sign4, "field 'llSign4'");
    target.llSign4 = finder.castView(view, R.id.ll_sign4, "field 'llSign4'");
    // view_3 and view_4 are the rows the fragment hides on a one-shift day, and they must be
    // LinearLayouts here.
    view = finder.findRequiredView(source, R.id.view_3, "field 'view3'");
    target.view3 = finder.castView(view, R.id.view_3, "field 'view3'");
    view = finder.findRequiredView(source, R.id.view_4, "field 'view4'");
    target.view4 = finder.castView(view, R.id.view_4, "field 'view4'");
    view = finder.findRequiredView(source, R.id.tv_tips1, "field 'tvTips1'");
    target.tvTips1 = finder.castView(view, R.id.tv_tips1, "field 'tvTips1'");
    view = finder.findRequiredView(source, R.id.tv_update1, "field 'tvUpdate1'");
    target.tvUpdate1 = finder.castView(view, R.id.tv_update1, "field 'tvUpdate1'");
    view = finder.findRequiredView(source, R.id.tv_tips2, "field 'tvTips2'");
    target.tvTips2 = finder.castView(view, R.id.tv_tips2, "field 'tvTips2'");
    view = finder.findRequiredView(source, R.id.tv_update2, "field 'tvUpdate2'");
    target.tvUpdate2 = finder.castView(view, R.id.tv_update2, "field 'tvUpdate2'");
    view = finder.findRequiredView(source, R.id.tv_tips3, "field 'tvTips3'");
    target.tvTips3 = finder.castView(view, R.id.tv_tips3, "field 'tvTips3'");
    view = finder.findRequiredView(source, R.id.tv_update3, "field 'tvUpdate3'");
    target.tvUpdate3 = finder.castView(view, R.id.tv_update3, "field 'tvUpdate3'");
    view = finder.findRequiredView(source, R.id.tv_tips4, "field 'tvTips4'");
    target.tvTips4 = finder.castView(view, R.id.tv_tips4, "field 'tvTips4'");
    view = finder.findRequiredView(source, R.id.tv_update4, "field 'tvUpdate4'");
    target.tvUpdate4 = finder.castView(view, R.id.tv_update4, "field 'tvUpdate4'");
    // The no-network overlay is checked as a FrameLayout. The fragment toggles its visibility and
    // uses a tap on it as a retry.
    view = finder.findRequiredView(source, R.id.view_no_net, "field 'viewNoNet'");
    target.viewNoNet = finder.castView(view, R.id.view_no_net, "field 'viewNoNet'");
    // The line views are stored as plain View, so no cast is made and any widget type under these
    // ids is accepted. The fragment only toggles their visibility.
    view = finder.findRequiredView(source, R.id.line_duan1, "field 'lineDuan1'");
    target.lineDuan1 = view;
    view = finder.findRequiredView(source, R.id.line_chang1, "field 'lineChang1'");
    target.lineChang1 = view;
    view = finder.findRequiredView(source, R.id.line_duan2, "field 'lineDuan2'");
    target.lineDuan2 = view;
    view = finder.findRequiredView(source, R.id.line_chang2, "field 'lineChang2'");
    target.lineChang2 = view;
    view = finder.findRequiredView(source, R.id.line_duan3, "field 'lineDuan3'");
    target.lineDuan3 = view;
    // This is the last lookup. Once bind returns, every field the fragment's initViews
    // dereferences is set.
    view = finder.findRequiredView(source, R.id.line_chang3, "field 'lineChang3'");
    target.lineChang3 = view;
  }

  /**
   * Clears the same fields bind set, in the same order, after the fragment's view is destroyed.
   * The fields stay null until the next bind, which is why the fragment's event and clock handlers
   * test tvGroup, tvLocation1 or tvNowTime1 for null before touching views.
   */
  @Override public void unbind(T target) {
    // Only the fields are cleared. The views keep the listeners the fragment attached, and the
    // fragment still holds its cached root, which the next bind searches again.
    target.tvName = null;
    target.tvPhone = null;
    target.tvGroup = null;
    target.tvRecord = null;
    target.ivLeft = null;
    target.tvDate = null;
    target.ivRight = null;
    target.tvTime1 = null;
    target.ivWaiqin1 = null;
    target.ivZhengchang1 = null;
    target.tvLog = null;
    target.tvResult1 = null;
    target.tvTile1 = null;
    target.tvNowTime1 = null;
    target.btnSign1 = null;
    target.tvLocation1 = null;
    target.llSign1 = null;
    target.tvTime2 = null;
    target.ivWaiqin2 = null;
    target.ivZhengchang2 = null;
    target.tvResult2 = null;
    target.tvTitle2 = null;
    target.tvNowTime2 = null;
    target.btnSign2 = null;
    target.tvLocation2 = null;
    target.llSign2 = null;
    target.tvTime3 = null;
    target.ivWaiqin3 = null;
    target.ivZhengchang3 = null;
    target.tvResult3 = null;
    target.tvTitle3 = null;
    target.tvNowTime3 = null;
    target.btnSign3 = null;
    target.tvLocation3 = null;
    target.llSign3 = null;
    target.tvTime4 = null;
    target.ivWaiqin4 = null;
    target.ivZhengchang4 = null;
    target.tvResult4 = null;
    target.tvTitle4 = null;
    target.tvNowTime4 = null;
    target.btnSign4 = null;
    target.tvLocation4 = null;
    target.llSign4 = null;
    target.view3 = null;
    target.view4 = null;
    target.tvTips1 = null;
    target.tvUpdate1 = null;
    target.tvTips2 = null;
    target.tvUpdate2 = null;
    target.tvTips3 = null;
    target.tvUpdate3 = null;
    target.tvTips4 = null;
    target.tvUpdate4 = null;
    target.viewNoNet = null;
    target.lineDuan1 = null;
    target.lineChang1 = null;
    target.lineDuan2 = null;
    target.lineChang2 = null;
    target.lineDuan3 = null;
    // This is the last field cleared. From here on the fragment must not touch views until
    // onCreateView binds again.
    target.lineChang3 = null;
  }
}
