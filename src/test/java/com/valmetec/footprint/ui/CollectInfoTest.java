/*
 * Fills in the details form after a token-only login and checks each required field in turn
 * through the toast it raises: name, then area, then company. The area comes from a dialog with
 * two wheels, one for district and one for street. Once all three are set, the commit opens the
 * main page with the saved details, and the login counts as complete.
 */
package com.valmetec.footprint.ui;

import static com.valmetec.footprint.R.id.*;
import static com.valmetec.footprint.ui.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;

import android.view.View;
import android.widget.TextView;

import com.valmetec.footprint.AppTestBase;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.ui.dialog.AreaDialogFragment;
import com.valmetec.footprint.ui.view.wheel.WheelViewDate;
import com.valmetec.footprint.util.UserManager;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;

public class CollectInfoTest extends AppTestBase {
    /** Details checked, district and street from the wheels, sent to the server, then the main page. */
    @Test
    public void details() {
        logIn("13800000009", null, null);
        CollectInfoActivity a = buildActivity(CollectInfoActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        String tag = AreaDialogFragment.class.getName();
        tap(a, tv_commit, "请输入姓名");
        type(a, et_name, "王五");
        tap(a, tv_commit, "请选择所在区域");
        TextView t = a.findViewById(tv_area);
        t.performClick();
        idle();
        View v = fm.findFragmentByTag(tag).getView();
        WheelViewDate w = v.findViewById(area), s = v.findViewById(street);
        w.setValue(1);
        // Calls the change listener by hand so the street wheel is refilled for the second
        // district.
        w.onValueChange(w, 0, 1);
        assertArrayEquals(new String[] {"米市巷街道", "湖墅街道", "小河街道", "和睦街道", "大关街道"}, s.getDisplayedValues());
        // Index 2 picks the third street in the list asserted just above.
        s.setValue(2);
        s.onValueChange(s, 0, 2);
        v.findViewById(sure).performClick();
        idle();
        // Confirming closes the dialog and writes the district and street into the area field.
        assertNull(fm.findFragmentByTag(tag));
        assertEquals("拱墅区 小河街道", t.getText().toString());
        tap(a, tv_commit, "请输入工作单位");
        type(a, et_company, "腾讯");
        a.findViewById(tv_commit).performClick();
        UserDetailInfo u = (UserDetailInfo) started(MainActivity.class).getSerializableExtra("info");
        assertEquals("王五 拱墅区 小河街道 腾讯", u.name + " " + u.district + " " + u.street + " " + u.companyId);
        assertTrue(UserManager.getInstance().isLogin());
    }
}
