/*
 * Home screen model built from an exams map keyed by string, a HomeForcesBean list and a
 * HomePageBean list. getTmpData builds a local placeholder in which every force and page entry
 * uses id "1", the single key put in the exams map. Gson gets the CRes types from the two
 * TypeToken overrides.
 */
package com.dy.aikexue.beans;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.cres.CRes;

public class GetHomeBean extends CRes.BaseRes<GetHomeBean> {
    public Map<String,IndexFragmentExamsBean> exams;
    public List<HomeForcesBean> homeForces;
    public List<HomePageBean> homePages;

    @Override
    public TypeToken<CRes<GetHomeBean>> createToken() {
        return new TypeToken<CRes<GetHomeBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<GetHomeBean>>> createTokenL() {
        return new TypeToken<CRes<List<GetHomeBean>>>() {
        };
    }


    /** 生成本地临时数据 */
    public static GetHomeBean getTmpData(){
        // Logged at error level on every call.
        Log.e("getTmpData","生成临时数据");
        GetHomeBean home = new GetHomeBean();
        //exams
        Map<String,IndexFragmentExamsBean> tmpExams = new HashMap<>();
        // The map is attached before it is filled; the later put still reaches home.exams because
        // both names refer to the same map.
        home.exams = tmpExams;
        {
            IndexFragmentExamsBean e1 = new IndexFragmentExamsBean();
            e1._id = "1";
            e1.price = 0.11;
            e1.size = 123;
            e1.title = "loading...";
            e1.type = "exam";
            tmpExams.put(e1._id, e1);
        }
        //homeForces
        List<HomeForcesBean> tmpHomeForcesBeen  = new LinkedList<>();
        home.homeForces = tmpHomeForcesBeen ;
        // Adds four identical entries, each with _id "1" and type "exam".
        for(int i=0; i<4; i++) {
            HomeForcesBean fb1 = new HomeForcesBean();
            fb1._id = "1";
            fb1.type = "exam";
            tmpHomeForcesBeen.add(fb1);
        }
        //homePage
        List<HomePageBean> tmpHomePageBeen  = new LinkedList<>();
        home.homePages = tmpHomePageBeen ;
        {
            HomePageBean pb1 = new HomePageBean();
            pb1._id = "1";
            pb1.name = "最新实验";
            // Both ids are "1", so this page refers to the one stub exam twice.
            String[] tmpStrings = {"1","1"};
            pb1.examIds = tmpStrings;
            tmpHomePageBeen.add(pb1);
        }

        return home;
    }
}
