/*
 * Checks that MyExamDao keeps the versions of downloaded experiments in a database shared across
 * DAO instances. Rows are written through one DAO and read back through a second DAO built on the
 * same application, so the test only passes if the data is in the database and not held by the
 * first object. The versions helper folds rows into an Id-to-version map so the comparison ignores
 * row order.
 */
package com.dy.aikexue.db;

import static org.junit.Assert.assertEquals;

import com.dy.aikexue.beans.myExamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J19: the versions of the downloaded experiments, kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class MyExamDaoTest {

    private static Map<String, Integer> versions(MyExamDao dao) {
        Map<String, Integer> map = new HashMap<>();
        for (myExamBean bean : dao.getAllDwndExamVersion()) {
            // A repeated Id would overwrite its earlier entry in the map, which is why the test
            // also checks the raw row count.
            map.put(bean.Id, bean.version);
        }
        return map;
    }

    /** One row per experiment: a newer version replaces the older, and a new database sees them. */
    @Test
    public void keepsOneVersionPerExperiment() {
        MyExamDao dao = new MyExamDao(RuntimeEnvironment.getApplication());
        assertEquals(0, dao.getAllDwndExamVersion().size());
        dao.setDendExamVersion("e1", 1);
        dao.setDendExamVersion("e3", 3);
        dao.setDendExamVersion("e1", 2);

        List<myExamBean> rows = new MyExamDao(RuntimeEnvironment.getApplication()).getAllDwndExamVersion();
        // The answer is two rows, not three: writing "e1" a second time with version 2 must
        // replace its first row, leaving e1→2 and e3→3.
        assertEquals(2, rows.size());
        Map<String, Integer> expected = new HashMap<>();
        expected.put("e1", 2);
        expected.put("e3", 3);
        assertEquals(expected, versions(dao));
    }
}
