package com.melterio.music.dance.view.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.MessageEvents;
import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.view.activity.LoginActivity;
import com.melterio.music.dance.view.activity.UserCenterActivity;
import com.melterio.music.dance.view.activity.WebViewActivity;
import com.melterio.music.dance.view.widgets.dialog.CommonDialog;
import com.melterio.music.dance.view.widgets.dialog.EditNameDialog;
import com.melterio.music.dance.view.widgets.dialog.ProtocolDialog;
import com.melterio.music.dance.view.widgets.dialog.SettingDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Activity activity;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(int id) {
        click(latest().getWindow().getDecorView(), id);
    }

    private static String text(int id) {
        return ((TextView) latest().findViewById(id)).getText().toString();
    }

    @Test
    public void calendarReportsDateWithOneBasedMonth() {
        new CalendarDialog.Builder(activity).setOnSelectedListener((date, dialog) -> heard.add(date)).show();
        CalendarView calendar = latest().findViewById(R.id.id_calendar);
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, 2024, 0, 5);
        listener.onSelectedDayChange(calendar, 2024, 11, 31);
        assertEquals(List.of("2024-1-5", "2024-12-31"), heard);
    }

    @Test
    public void commonDialogConfirmsWithEitherButtonAndCancels() {
        new CommonDialog.Builder(activity).setButton("否", "是").setSingleBtn(true)
                .setOnClickListener((dialog, confirm) -> heard.add("single " + confirm)).show();
        assertEquals(View.GONE, latest().findViewById(R.id.layout_two_btn).getVisibility());
        assertEquals("是", text(R.id.tv_confirm2));
        tap(R.id.tv_confirm2);

        new CommonDialog.Builder(activity).setSingleBtn(false)
                .setOnClickListener((dialog, confirm) -> heard.add("two " + confirm)).show();
        assertEquals(View.GONE, latest().findViewById(R.id.tv_confirm2).getVisibility());
        tap(R.id.tv_confirm);
        tap(R.id.tv_cancel);
        assertEquals(List.of("single true", "two true", "two false"), heard);
    }

    @Test
    public void editNameDialogStripsSpaces() {
        new EditNameDialog.Builder(activity).setContent("Ann")
                .setOnSaveClickListener((dialog, name) -> heard.add(name)).show();
        assertEquals("Ann", text(R.id.user_name));
        ((EditText) latest().findViewById(R.id.user_name)).append(" B o");
        tap(R.id.tv_confirm);
        assertEquals(List.of("AnnBo"), heard);
        tap(R.id.tv_cancel);
        assertFalse(latest().isShowing());
    }

    @Test
    public void protocolDialogReportsAnswerAndOpensBothAgreements() {
        new ProtocolDialog.Builder(activity).setCallback(agree -> heard.add("agree " + agree)).show();
        tap(R.id.tv_yyb_agree);
        assertFalse(latest().isShowing());
        new ProtocolDialog.Builder(activity).setCallback(agree -> heard.add("agree " + agree)).show();
        tap(R.id.tv_yyb_close);
        assertFalse(latest().isShowing());
        assertEquals(List.of("agree true", "agree false"), heard);

        TextView desc = latest().findViewById(R.id.tv_yyb_desc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"userAgreement", "privacyAgreement"}; // 《用户协议》 comes first
        for (int i = 0; i < 2; i++) {
            links[i].onClick(desc);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://localhost:8080/index/h5/" + pages[i], intent.getStringExtra("url"));
        }
    }

    @Test
    public void settingDialogShowsTypeAndReportsItsPair() {
        new SettingDialog.Builder(activity).setType(0, 1).show();
        assertEquals("麦克风 音频柱", text(R.id.tv_title) + " " + text(R.id.tv_desc));

        SettingBean bean = new SettingBean();
        bean.setMusic_sensitivity(31);
        bean.setAudio_mic_sensitivity(41);
        new SettingDialog.Builder(activity).setType(1, 0).setProgress(bean)
                .setOnClickListener((dialog, one, two) -> heard.add(one + "/" + two)).show();
        assertEquals("手机音乐 VU表", text(R.id.tv_title) + " " + text(R.id.tv_desc));
        assertEquals("31", text(R.id.tv_progress1));
        ((SeekBar) latest().findViewById(R.id.customSeekBar2)).setProgress(50);
        tap(R.id.tv_confirm);
        assertEquals(List.of("31/50"), heard);
    }

    @Test
    public void homeMenuFollowsLoginStateAndStartsEntries() {
        HomeMenuView menu = new HomeMenuView(activity);
        activity.setContentView(menu);
        menu.show();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_menu_7).getVisibility());
        click(menu, R.id.tv_menu_8);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{userinfo:{token:'t1'}}", LoginBean.class));
        menu.show();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_menu_8).getVisibility());
        click(menu, R.id.tv_menu_7);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MessageEvents events = new MessageEvents();
        for (int id : new int[]{R.id.tv_menu_2, R.id.tv_menu_3, R.id.tv_menu_4, R.id.tv_menu_5, R.id.tv_menu_6}) {
            click(menu, id);
        }
        assertEquals(List.of(21, 19, 19, 20, 18), events.stop());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(menu.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(menu));
    }

    @Test
    public void gridMeasuresEveryRow() {
        MyGridView grid = new MyGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<Object>(activity, 0, new Object[9]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(activity);
                cell.setLayoutParams(new ViewGroup.LayoutParams(-1, 100));
                return cell;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.AT_MOST));
        assertEquals(500, grid.getMeasuredHeight());
    }

    @Test
    public void gaugeClampsToItsScale() throws Exception {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        DecibelGaugeView gauge = new DecibelGaugeView(activity, null);
        Field currentDb = DecibelGaugeView.class.getDeclaredField("currentDb");
        currentDb.setAccessible(true);
        gauge.setDbValue(150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(100f, currentDb.getFloat(gauge), 0f);
        gauge.setDbValue(-20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0f, currentDb.getFloat(gauge), 0f);
    }
}
