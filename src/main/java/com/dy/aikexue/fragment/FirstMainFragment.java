/*
 * Builds the home page from a GetHomeBean: a horizontal strip of banners, then a vertical list of
 * modules, each showing up to two exam or package cards. initView draws the page first from
 * GetHomeBean.getTmpData(). startNetWorkRequest later fetches the server's home data, and each
 * cache or success callback calls clearData to wipe the lists and views, then showData to rebuild
 * them from the new homeData. Taps open ExamDetailActivity or ExamPackageActivity according to the
 * item's type string, or open SearchExamFragment through MainActivity.showFragment with a title,
 * and sometimes an id, in a Bundle. homeData is shared by showData, addSubModel (which looks up
 * cards by exam id) and the network callbacks.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.beans.GetHomeBean;
import com.dy.aikexue.beans.HomeForcesBean;
import com.dy.aikexue.beans.HomePageBean;
import com.dy.aikexue.beans.IndexFragmentExamsBean;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class FirstMainFragment extends Fragment implements View.OnClickListener {

    private View   rlAllExps, root;
    private ImageButton searchBtn;
    private HorizontalScrollView hsv;

    private LinearLayout llAboveAllContainer;
    private LinearLayout llInScrollView;

    /**
     * The current page data; addSubModel reads homeData.exams while building cards, so it must be
     * set before showData runs.
     */
    private GetHomeBean homeData;

    /**
     * Becomes true after a successful network response; nothing in this class sets it back to
     * false.
     */
    private boolean hadGetNewData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("FirstMainFragment","init");
        // root must be set before initView, because every findViewById there goes through it.
        root = inflater.inflate(R.layout.fragment_first_main, container, false);
        initView();


        return root;
    }

    private void initView() {
        llAboveAllContainer = (LinearLayout)root.findViewById(R.id.ll_above_all);
        llInScrollView = (LinearLayout) root.findViewById(R.id.ll_in_scroll_view);

        searchBtn = (ImageButton)root.findViewById(R.id.ivbtn_first_main_fragment_search);
        searchBtn.setOnClickListener(this);

        rlAllExps = root.findViewById(R.id.rl_all_exps);
        rlAllExps.setOnClickListener(this);
        
        StrokeTextView tvFragmentTitle = (StrokeTextView)root.findViewById(R.id.title_text);
        tvFragmentTitle.setStrokeColorAndWith(Color.parseColor("#247561"), 4);

        TextView tvShowAll = (TextView) root.findViewById(R.id.tv_show_all);
        BaseApp.setFont(tvShowAll);

        StrokeTextView tvShowAllExp = (StrokeTextView) root.findViewById(R.id.tv_show_all_exp);
        tvShowAllExp.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);

        hsv = (HorizontalScrollView) root.findViewById(R.id.hsv);
        hsv.setSmoothScrollingEnabled(true);

        // The page is drawn at once from this data; network responses later replace it through
        // clearData and showData.
        homeData = GetHomeBean.getTmpData();
        showData();

        Log.e("initView","设置完了临时数据");
    }

    /**
     * A null bean adds nothing. The banner image is only set when its URL is non-empty, otherwise
     * the layout's default image stays.
     */
    private void addPartOne(HomeForcesBean homeForcesBean){
        if (homeForcesBean != null){
            View item = View.inflate(
                    BaseApp.instance.getApplicationContext(),
                    R.layout.item_above_all_container, null);
            if (!TextUtils.isEmpty(homeForcesBean.image)) {
                Uri uri = Uri.parse(homeForcesBean.image);
                SimpleDraweeView draweeView = (SimpleDraweeView) item.findViewById(R.id.my_image_view_ablve_all);
                draweeView.setImageURI(uri);
            }

            // Copied into final locals so the click listener captures the values of this banner.
            final String eid = homeForcesBean.eid;
            final String type = homeForcesBean.type;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent();
                    intent.putExtra("id", eid);
                    // Any type other than exam or package makes the tap do nothing.
                    if ("exam".equals(type)){
                        intent.setClass(getActivity(), ExamDetailActivity.class);
                        FirstMainFragment.this.startActivity(intent);
                    } else if ("package".equals(type)){
                        intent.setClass(getActivity(), ExamPackageActivity.class);
                        FirstMainFragment.this.startActivity(intent);
                    }
                }
            });
            llAboveAllContainer.addView(item);
        }
    }


    /**
     * When highlineBg is false, the layout's background is removed with resource 0. showData
     * passes true for odd module indexes, so the modules alternate.
     */
    private void addSubModel(HomePageBean homePageBean, boolean highlineBg){
        if (homePageBean != null){
            View item = View.inflate(
                    BaseApp.instance.getApplicationContext(),
                    R.layout.item_below_all_container, null);
            if (!highlineBg){
                item.setBackgroundResource(0);
            }
            TextView tvShowAll = (TextView)item.findViewById(R.id.tv_show_all);
            BaseApp.setFont(tvShowAll);

            final String name = homePageBean.name;
            final String id = homePageBean._id;
            View rlModelTitle = item.findViewById(R.id.rl_model_title);
            rlModelTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // A new SearchExamFragment is created on each tap and receives the module
                        // name as title and its _id as id.
                        startToSearchExamFragment(new SearchExamFragment(), name, id);
                }
            });

            StrokeTextView tvModelTitle = (StrokeTextView)item.findViewById(R.id.tv_model_title);
            tvModelTitle.setText(homePageBean.name);
            tvModelTitle.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);

            LinearLayout modelContainer = (LinearLayout)item.findViewById(R.id.ll_sub_model_container);

            ImageView ivIcon = (ImageView)item.findViewById(R.id.model_icon);
            // The icon is chosen by exact module name; any other name keeps the layout's default
            // icon.
            if ("最新实验".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.new_3x);
            } else if ("最热实验".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.hot_3x);
            } else if ("限时免费".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.free_3x);
            }

            // Adds at most two cards and stops at the first exam id missing from homeData.exams,
            // which also drops any later ids.
            for(final String examId : homePageBean.examIds) {
                // Checked before adding, so for ids [a, b, c] cards a and b are added and the loop
                // stops at c.
                if (modelContainer.getChildCount() >= 2) {
                    break;
                }
                IndexFragmentExamsBean exam = homeData.exams.get(examId);
                if (exam == null){
                    break;
                }

                View subItem = null;
                int height = 0;
                if ("exam".equals(exam.type)){
                    subItem = View.inflate(
                            BaseApp.instance.getApplicationContext(),
                            R.layout.item_exam_sub_below_all, null);
                    // Exams and packages use different card layouts and different heights; only
                    // packages show a count of their experiments.
                    height = (int)this.getResources().getDimension(R.dimen.exam_height);
                } else if ("package".equals(exam.type)){
                    subItem = View.inflate(
                            BaseApp.instance.getApplicationContext(),
                            R.layout.item_pkg_sub_below_all, null);
                    TextView pkgCount = (TextView) subItem.findViewById(R.id.tv_package_count);
                    pkgCount.setText("共"+exam.examCount+"个实验");

                    height = (int)this.getResources().getDimension(R.dimen.package_height);
                }

                // The container height is overwritten on each pass, so it ends at the height of
                // the last card's type. For example, an exam card followed by a package card
                // leaves the package height.
                ViewGroup.LayoutParams lp = modelContainer.getLayoutParams();
                lp.height = height;
                modelContainer.setLayoutParams(lp);


                if (!TextUtils.isEmpty(exam.image)) {
                    SimpleDraweeView draweeView = (SimpleDraweeView) subItem.findViewById(R.id.my_image_view_below_all);
                    Uri uri = Uri.parse(exam.image);
                    draweeView.setImageURI(uri);
                }

                TextView tvTitle = (TextView)subItem.findViewById(R.id.tv_title);
                tvTitle.setText(exam.title);
                BaseApp.setFont(tvTitle);

                // The shown price is price minus favor. For price 10 and favor 10 the result is
                // exactly 0, so the free tag shows and the price box is hidden. For price 10 and
                // favor 3 the text is " 7.00 ".
                double price = exam.price - exam.favor;
                if (price == 0) {
                    StrokeTextView tvFree = (StrokeTextView)subItem.findViewById(R.id.tv_free);
                    tvFree.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
                    tvFree.setVisibility(View.VISIBLE);
                    subItem.findViewById(R.id.rl_price_container).setVisibility(View.INVISIBLE);
                } else {
                    subItem.findViewById(R.id.tv_free).setVisibility(View.INVISIBLE);
                    subItem.findViewById(R.id.rl_price_container).setVisibility(View.VISIBLE);
                    StrokeTextView tvPrice = (StrokeTextView)subItem.findViewById(R.id.tv_price);
                    // Formats to two decimals with a space on each side.
                    tvPrice.setText(String.format(" %.2f ", price));
                    tvPrice.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
                }

                // Copied into finals so each card's listener keeps its own module name, title and
                // id.
                final String examTypeName = homePageBean.name;
                final String title = exam.title;
                final String eid = exam._id;
                View rlInnerModelItem = subItem.findViewById(R.id.rl_inner_model_item);
                rlInnerModelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing unless type, module name and id are all non-empty. The
                        // "isFreeExam" extra is added only for exams opened from the 限时免费 module.
                        if (!TextUtils.isEmpty(exam.type) && !TextUtils.isEmpty(examTypeName) && !TextUtils.isEmpty(eid)){
                            if ("exam".equals(exam.type)){
                                Intent intent= new Intent();
                                intent.putExtra("id", eid);
                                if ("限时免费".equals(examTypeName)) {
                                    intent.putExtra("isFreeExam", true);
                                }
                                intent.setClass(getActivity(), ExamDetailActivity.class);
                                FirstMainFragment.this.startActivity(intent);
                            } else if ("package".equals(exam.type)){
                                Intent intent= new Intent();
                                intent.putExtra("id", eid);
                                intent.setClass(getActivity(), ExamPackageActivity.class);
                                FirstMainFragment.this.startActivity(intent);
                            }
                        }
                    }
                });

                modelContainer.addView(subItem);
            }

            // The module is appended after its cards are built, in the order of
            // homeData.homePages.
            llInScrollView.addView(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivbtn_first_main_fragment_search:
                Intent it = new Intent(BaseApp.instance.getApplicationContext(), MainSearchActivity.class);
                // Passes the literal "url" extra to MainSearchActivity.
                it.putExtra("url", "apiurl");
                startActivity(it);
                break;

            case R.id.rl_all_exps:
                Bundle bundle = new Bundle();
                bundle.putString("title", "全部实验");

                // Goes through the static BaseApp.mainActivity and passes only a title, with no
                // id, unlike startToSearchExamFragment.
                BaseApp.mainActivity.showFragment(new SearchExamFragment(),false, bundle);
                break;
        }
    }


    /**
     * 携带标题和 id 跳转到指定的 Fragment
     */
    public void startToSearchExamFragment(Fragment otherFragment, String name, String id){
        // A null fragment is ignored. The cast requires the host activity to be a MainActivity.
        if (otherFragment != null){
            Bundle bundle = new Bundle();
            bundle.putString("title", name);
            bundle.putString("id", id);
            ((MainActivity) getActivity()).showFragment(otherFragment,false, bundle);
        }
    }

    private void showData(){
        if (homeData != null && homeData.homeForces != null) {
            // count is 1-based over the banners. When the third banner is added, the strip scrolls
            // to hsv_init_x, so with fewer than three banners no initial scroll happens.
            int count = 0;
            for(HomeForcesBean homeForcesBean:homeData.homeForces){
                count ++;
                addPartOne(homeForcesBean);

                if (count ==3){
                    int offsetX = (int)this.getActivity().getResources().getDimension(R.dimen.hsv_init_x);
                    hsv.smoothScrollTo(offsetX,0);
                }
            }

            if (homeData.homePages != null){
                // count restarts at 0 for modules, so the second, fourth and later modules at odd
                // indexes keep the highlighted background.
                count = 0;
                for(HomePageBean homePageBean : homeData.homePages){
                    addSubModel(homePageBean,count % 2 != 0);
                    count ++;
                }
            }
        }
    }


    /**
     * Empties the lists inside the current homeData in place, then removes all banner and module
     * views.
     */
    private void clearData(){
        if (homeData != null && homeData.homeForces != null) {
            homeData.homeForces.clear();
        }


        if (homeData != null && homeData.homePages != null){
            homeData.homePages.clear();
        }

        // Without removing the views, the following showData would append a second copy of every
        // banner and module.
        llAboveAllContainer.removeAllViews();
        llInScrollView.removeAllViews();
    }

    public void startNetWorkRequest(){

        // onCache and onSuccess each clear and redraw the whole page, so whichever runs last is
        // what is shown, unless the fragment has left its activity. Only onSuccess sets
        // hadGetNewData. On error the current views stay as they are.
        H.doGet(BaseApp.getMetaData("akxUrl") + "/pub/api/getHome", new CRes.HResCallback<GetHomeBean>(GetHomeBean.class){

            @Override
            public void onError(CBase c, CRes<GetHomeBean> cache, Throwable err) throws Exception {
                Log.e("网络请求失败",BaseApp.getMetaData("akxUrl") + "/pub/api/getHome");
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetHomeBean> data) throws Exception {
                // Skips the update when the fragment is no longer attached, since showData reads
                // resources through getActivity().
                if (getActivity() == null)
                    return;
                FirstMainFragment.this.clearData();
                FirstMainFragment.this.homeData = data.data;
                Log.e("onSuccess", "执行初始化数据");
                FirstMainFragment.this.showData();
                Log.e("onSuccess finish", "执行初始化数据");
                FirstMainFragment.this.hadGetNewData = true;
            }

            @Override
            public void onCache(CBase c, HResp res, CRes<GetHomeBean> data) throws Exception {
                if (getActivity() == null)
                    return;
                FirstMainFragment.this.clearData();
                FirstMainFragment.this.homeData = data.data;
                Log.e("onCache", "执行初始化数据");
                FirstMainFragment.this.showData();
                Log.e("onCache finish", "执行初始化数据");
            }
        });
    }
}
