/*
 * Builds widgets straight from hand-made config items over the app's own drawables, then checks
 * what each widget shows and sends. m and framed make the items, and layout and send drive
 * measuring, layout and touch. assertShows compares bitmaps by identity against the drawables held
 * in images. got collects every code or object handed to an unlock listener or callback. Static
 * state in ResourceUtils and LockerTargetView is shared across widgets and tests, so reset clears
 * it before each test.
 */
package com.eltelin.lockmarket.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.arcmenu.SatelliteMenu;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.BaseItem;
import com.eltelin.lockmarket.config.ConfigParser.FrameWidget;
import com.eltelin.lockmarket.ui.AppStartActivity;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.weather.WeatherImageView;
import com.eltelin.lockmarket.widget.draglayer.AllRangeDragLayer;
import com.eltelin.lockmarket.widget.draglayer.CardDragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.Supplier;

/** Widgets built from config items over the app's own resources (the app is its own theme). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();
	private final String pkg = context.getPackageName();
	private final List<Object> got = new ArrayList<Object>();
	/** Held so that the resource cache hands the widgets these same bitmaps. */
	private final Map<String, Drawable> images = new HashMap<String, Drawable>();

	@Before
	public void reset() {
		ResourceUtils.dragState = 0;
		ResourceUtils.currentCategory = null;
		LockerTargetView.targetUrl = null;
		// Loads each named drawable by identifier before any widget is built; a name with no
		// drawable gets identifier 0, and getDrawable then throws Resources.NotFoundException.
		for (String name : "click_unlock click_unlock_press pinwheel_big setting_icon tuding_normal tuding_pressed clock_hour battery_icon wallpaper_press preview_0 preview_1".split(" ")) {
			images.put(name, res.getDrawable(res.getIdentifier(name, "drawable", pkg), null));
		}
	}

	/** key, value...; 64 px square unless it says otherwise */
	private static Map<String, String> m(String... kv) {
		Map<String, String> map = new HashMap<String, String>(Map.of("width", "64", "height", "64"));
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/**
	 * Adds a normal-state frame, then a press-state frame, each a 64 px square naming its image.
	 */
	private static <T extends BaseItem> T framed(T item, String normal, String press) {
		item.addFrame(new FrameWidget(m("state", "normal", "src", normal)));
		item.addFrame(new FrameWidget(m("state", "press", "src", press)));
		return item;
	}

	/**
	 * Checks that the underlying Bitmap is the same object, which holds because images keeps those
	 * drawables loaded and the widgets get the same bitmaps. Both drawables must be
	 * BitmapDrawables, or the cast throws.
	 */
	private void assertShows(String name, Drawable drawable) {
		assertSame(name, ((BitmapDrawable) images.get(name)).getBitmap(), ((BitmapDrawable) drawable).getBitmap());
	}

	/**
	 * Measures with EXACTLY specs, then places the view at the origin with that size.
	 */
	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
	}

	/** One touch event, then a layout pass as the next frame would do. */
	private static void send(View view, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		layout(view, view.getWidth(), view.getHeight());
	}

	/** The view's text is the current time in the format (as read before or after it was built). */
	private static TextView assertShowsNow(String format, Supplier<TextView> build) {
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
		String before = f.format(new Date());
		TextView view = build.get();
		String text = view.getText().toString();
		assertTrue(format + ": " + text, text.equals(before) || text.equals(f.format(new Date())));
		return view;
	}

	@Test
	public void imageKindsShowTheirItemsImages() {
		Map<String, String> at = m("x", "10", "y", "20", "tag", "t");
		// Every image kind gets the same position and the tag "t", with "click_unlock" as its
		// normal frame.
		MsgImageView msg = new MsgImageView(context, framed(new BaseItem(at), "click_unlock", "x"), res, pkg);
		assertTrue(msg.isLoaded());
		assertEquals("t", msg.getTag());
		assertShows("click_unlock", msg.getDrawable());
		assertShows("click_unlock", new LockerImageView(context, framed(new BaseItem(at), "click_unlock", "x"), res, pkg).getDrawable());
		assertShows("click_unlock", new WeatherImageView(context, framed(new BaseItem(at), "click_unlock", "x"), res, pkg).getDrawable());
		assertShows("pinwheel_big", new DragContainer(context, framed(new BaseItem(at), "pinwheel_big", "x"), res, pkg).getDrawable());
		// The config's alpha "128" becomes the image alpha that is read back below.
		HintWidget hint = new HintWidget(context, new ConfigParser.ImageWidget(m("src", "setting_icon", "alpha", "128")), res, pkg);
		assertTrue(hint.isLoaded());
		assertShows("setting_icon", hint.getDrawable());
		assertEquals(128, hint.getImageAlpha());

		// a pin lights up when selected and goes out when the drag ends
		TudingWidget pin = new TudingWidget(context, new ConfigParser.TudingWidget(
				m("tuding_normal", "tuding_normal", "tuding_pressed", "tuding_pressed")), res, pkg);
		// getCurrent gives the drawable for the pin's present state: normal at first, pressed
		// while selected, and normal again after onPageReset.
		assertShows("tuding_normal", pin.getDrawable().getCurrent());
		pin.setSelected(true);
		assertShows("tuding_pressed", pin.getDrawable().getCurrent());
		pin.onPageReset();
		assertShows("tuding_normal", pin.getDrawable().getCurrent());

		// an item of another category than the current one is hidden
		ResourceUtils.currentCategory = "night";
		// "night" is the current category, while the item's category is "day".
		assertEquals(View.INVISIBLE, new MsgImageView(context, new BaseItem(m("category", "day")), res, pkg).getVisibility());
	}

	@Test
	public void textKindsShowTheirTextAndTheTime() {
		LockerTextView text = new LockerTextView(context, new ConfigParser.TextWidget(
				m("text", "Hello", "color", "#ff0000", "size", "20")), res, pkg);
		assertTrue(text.isLoaded());
		assertEquals("Hello", text.getText().toString());
		// "#ff0000" parses with full alpha, giving 0xffff0000.
		assertEquals(0xffff0000, text.getCurrentTextColor());
		assertShowsNow("yyyy-MM-dd", () -> new ImageWidget(context,
				new ConfigParser.FontLabelItem(m("text", "x", "format", "yyyy-MM-dd")), res, pkg));
		// digits drawn as the images src_0...src_9 that the theme has (here preview_0, preview_1)
		TextView digits = assertShowsNow("'10' HH:mm", () -> new ClockWidget(context,
				new ConfigParser.ImageItem(m("format", "'10' HH:mm", "src", "preview")), res, pkg));
		// The format begins with the quoted literal "10", so text position 0 holds "1", drawn with
		// preview_1, and position 1 holds "0", drawn with preview_0.
		assertShows("preview_1", ((Spanned) digits.getText()).getSpans(0, 1, ImageSpan.class)[0].getDrawable());
		assertShows("preview_0", ((Spanned) digits.getText()).getSpans(1, 2, ImageSpan.class)[0].getDrawable());
		// With no format given, the clock follows the device's 12- or 24-hour setting.
		assertShowsNow(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm",
				() -> new ClockWidget2(context, new ConfigParser.FontWidget(m()), res, pkg));
		RotateWidget rotate = new RotateWidget(context, new ConfigParser.FontTextItem(
				m("format", "mm", "src", "clock_dial")), res, pkg);
		// The dial's level is the shown minute scaled to 0..10000 with integer division: minute 15
		// gives 2500, and minute 59 gives 9833.
		assertEquals(Integer.parseInt(rotate.getText().toString()) * 10000 / 60,
				((RotateDrawable) rotate.getBackground()).getLevel());

		// the analog clock turns its hands to the time once drawn
		ConfigParser.ContainerWidget item = new ConfigParser.ContainerWidget(m("width", "160", "height", "160"));
		// Frames become children in order, so child 0 is the hour hand and child 1 the minute
		// hand.
		item.addFrame(new FrameWidget(m("tag", "hour", "src", "clock_hour")));
		item.addFrame(new FrameWidget(m("tag", "minute", "src", "clock_minute")));
		ClockView clock = new ClockView(context, item, res, pkg);
		assertTrue(clock.getTickEnabled());
		Calendar now = Calendar.getInstance();
		layout(clock, 160, 160);
		clock.draw(new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		ImageView hour = (ImageView) clock.getChildAt(0), minute = (ImageView) clock.getChildAt(1);
		assertShows("clock_hour", hour.getDrawable());
		int min = now.get(Calendar.MINUTE);
		// The minute hand turns six degrees per minute. The next minute is also allowed, in case
		// it turned between reading now and drawing: minute 59 gives 354 or 0.
		assertTrue(minute.getRotation() == min * 6 || minute.getRotation() == (min + 1) % 60 * 6);
		// The hour hand turns thirty degrees per hour of day plus a twelfth of the minute angle,
		// checked within 30 degrees: at 14:30 that is 420 + 15 = 435.
		assertEquals(now.get(Calendar.HOUR_OF_DAY) * 30 + minute.getRotation() / 12, hour.getRotation(), 30f);
	}

	@Test
	public void powerViewShowsTheBatteryLevelInItsState() {
		// One state group for "charging", holding a bar text at x 30 and a battery icon.
		ConfigParser.StateGroup group = new ConfigParser.StateGroup(m("state", "charging", "width", "120"));
		group.addElement(new ConfigParser.TextWidget(m("x", "30", "format", "%d%%", "background", "battery_icon")));
		group.addChild(framed(new BaseItem(m()), "battery_icon", "x"));
		PowerView power = new PowerView(context, group, res, pkg, new CardDragLayer(context));
		assertTrue(power.isValid());
		LockerTextView bar = (LockerTextView) power.getChildAt(0);
		LockerImageView icon = (LockerImageView) power.getChildAt(1);

		// Level 30 out of 60 is half, so the text shows "50%" and the clip drawable's level is
		// 5000 of 10000.
		power.refresh("charging", 30, 60);
		assertEquals(View.VISIBLE, power.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("50%", bar.getText().toString());
		assertEquals(5000, ((ClipDrawable) bar.getBackground()).getLevel());
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertShows("battery_icon", icon.getDrawable());

		// A state other than the group's own hides the group and both of its children.
		power.refresh("full", 60, 60);
		assertEquals(View.INVISIBLE, power.getVisibility());
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.INVISIBLE, icon.getVisibility());
	}

	/** A card layer (joined as CardDragScreen joins it): a browser cursor at the top left, its target lower down. */
	@Test
	public void cursorDroppedOnTargetSendsTheTargetsCode() {
		CardDragLayer layer = new CardDragLayer(context);
		// With no x or y, the 100 px cursor sits at the layer's top left; its press frame shows
		// while it is held.
		BaseCursorView cursor = new BaseCursorView(context, framed(new ConfigParser.RestrictedAreaItem(
				m("width", "100", "height", "100", "action", "browser")), "click_unlock", "click_unlock_press"), res, pkg);
		cursor.setDragLayer(layer);
		layer.addView(cursor);
		layer.addDragCallback(cursor);
		layer.addCard(cursor);
		// The target covers x 200 to 300 and y 300 to 400, and carries a browser action with a
		// URI.
		LockerTargetView target = new LockerTargetView(context, framed(new ConfigParser.AnimItem(m("x", "200", "y", "300",
				"width", "100", "height", "100", "action", "browser", "uri", "http://example.com/")),
				"setting_icon", "wallpaper_press"), res, pkg, layer);
		target.setUnlockListener(got::add);
		layer.addView(target);
		layer.addDragCallback(target);
		layout(layer, 320, 470);

		// dropped off any target: nothing is sent and the cursor goes back
		send(layer, MotionEvent.ACTION_DOWN, 50, 50);
		assertShows("click_unlock_press", cursor.getDrawable());
		send(layer, MotionEvent.ACTION_MOVE, 60, 100);
		send(layer, MotionEvent.ACTION_MOVE, 60, 200);
		assertTrue(cursor.dragging);
		// (60, 200) lies left of the target, whose x range starts at 200.
		send(layer, MotionEvent.ACTION_UP, 60, 200);
		assertEquals(List.of(), got);
		assertEquals(0, cursor.getTop());
		assertShows("click_unlock", cursor.getDrawable());

		send(layer, MotionEvent.ACTION_DOWN, 50, 50);
		send(layer, MotionEvent.ACTION_MOVE, 100, 100);
		// (250, 350) lies inside the target square, which switches the target to its press frame.
		send(layer, MotionEvent.ACTION_MOVE, 250, 350);
		assertShows("wallpaper_press", target.getDrawable());
		send(layer, MotionEvent.ACTION_UP, 250, 350);
		// The browser action maps to code 3.
		assertEquals(List.of(3), got);
		assertEquals("http://example.com/", LockerTargetView.targetUrl);
		assertEquals(0, ResourceUtils.dragState);
	}

	@Test
	public void targetSendsTheCodeOfItsAction() {
		// Action strings and the codes they must send, matched by index: null, "unlock", "main"
		// and the unknown "x" all give 0, while "music" and "mp3" share 5.
		String[] actions = {null, "unlock", "main", "call", "sms", "camera", "music", "mp3", "contacts", "reader", "x"};
		int[] codes = {0, 0, 0, 1, 2, 4, 5, 5, 6, 7, 0};
		for (int i = 0; i < actions.length; i++) {
			Map<String, String> map = m();
			// HashMap accepts a null value, so the first item carries an action key mapped to
			// null.
			map.put("action", actions[i]);
			LockerTargetView target = new LockerTargetView(context, new ConfigParser.AnimItem(map), res, pkg,
					new CardDragLayer(context));
			got.clear();
			target.setUnlockListener(got::add);
			// Called with a null event and true, the target must return true and send exactly one
			// code.
			assertTrue(target.onInterceptTouch(null, true));
			assertEquals(actions[i], List.of(codes[i]), got);
		}
		// None of these items has a uri, so targetUrl is still the null that reset set.
		assertNull(LockerTargetView.targetUrl);
	}

	@Test
	public void clickWidgetStartsItsComponentAndUnlocks() {
		// The item names this app's AppStartActivity as the component to start.
		ClickWidget click = new ClickWidget(context, framed(new ConfigParser.ClickItem(m("click_package", pkg,
				"click_class", AppStartActivity.class.getName())), "click_unlock", "click_unlock_press"), res, pkg);
		assertTrue(click.isLoaded());
		click.setUnlockListener(got::add);
		// The widget is attached to an activity window before any touches.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(click);
		layout(click, 64, 64);
		// (30, 30) lies inside the 64 px square, so the press frame shows until the up.
		send(click, MotionEvent.ACTION_DOWN, 30, 30);
		assertShows("click_unlock_press", click.getDrawable());
		send(click, MotionEvent.ACTION_UP, 30, 30);
		// Runs the main-looper work posted by the click before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName(pkg, AppStartActivity.class.getName()),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		assertEquals(List.of(0), got);
		assertShows("click_unlock", click.getDrawable());

		// a component that is not there: no unlock
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
		// for an intent that nothing resolves. got must stay at the single earlier 0.
		ClickWidget missing = new ClickWidget(context, new ConfigParser.ClickItem(
				m("click_package", pkg, "click_class", "no.Such")), res, pkg);
		missing.setUnlockListener(got::add);
		missing.performClick();
		assertEquals(List.of(0), got);
	}

	/** The centre button fans the items out; an item hands its wallpaper to the callback (the layer). */
	@Test
	public void arcMenuItemHandsItsWallpaperOn() {
		// A 300 px menu whose items fan out 100 px across 90 degrees over 400 ms, and close again
		// when one is clicked.
		ConfigParser.SatelliteMenuWidget data = new ConfigParser.SatelliteMenuWidget(
				m("width", "300", "height", "300", "satellite_distance", "100", "totalSpacingDegree", "90", "expandDuration", "400", "closeItemsOnClick", "true"));
		data.centerItem = new ConfigParser.SatelliteCenterItem(m());
		data.centerItem.addFrame(new FrameWidget(m("src", "setting_icon")));
		data.satelliteItems.add(new ConfigParser.SatelliteItem(m("src", "click_unlock", "wallpaper", "wallpaper_press")));
		SatelliteMenu menu = new SatelliteMenu(context, data, res, pkg);
		assertTrue(menu.isMenuEnabled());
		menu.setCallback(got::add);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(menu);
		// Child 1 shows the satellite item's image and child 2 is the centre button; the item
		// stays GONE until the menu opens.
		View label = menu.getChildAt(1);
		assertEquals(View.GONE, label.getVisibility());
		menu.collapse(); // closed already: does nothing, the centre button still opens the menu
		menu.getChildAt(2).performClick();
		// One second of looper time covers the 400 ms expand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, label.getVisibility());
		assertShows("click_unlock", ((ImageView) label).getDrawable());
		label.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The callback receives the item's wallpaper drawable; with closeItemsOnClick set, the
		// item is GONE again afterwards.
		assertShows("wallpaper_press", (Drawable) got.get(0));
		assertEquals(View.GONE, label.getVisibility());
	}

	/** Dragging the trail's frames along the bottom of the screen unlocks. */
	@Test
	public void trailDraggedFarEnoughUnlocks() {
		// The trail fills its parent and has three frame images.
		ConfigParser.ContainerItem item = new ConfigParser.ContainerItem(m("width", "fill_parent", "height", "fill_parent"));
		for (String src : new String[] {"download_icon", "setting_icon", "download_icon_big"}) {
			item.addFrame(new FrameWidget(m("src", src)));
		}
		TrailView trail = new TrailView(context, item, res, pkg);
		assertTrue(trail.getSupported());
		trail.setDragLayer(new AllRangeDragLayer(context));
		trail.setCallback(got::add);
		// Five pixels above the screen's bottom edge.
		int bottom = ResourceUtils.getScreenHeight() - 5;
		send(trail, MotionEvent.ACTION_DOWN, 5, bottom);
		assertEquals(1, ResourceUtils.dragState);
		// Nine moves, x 25 to 185, are not yet far enough to unlock.
		for (int x = 25; x < 200; x += 20) {
			send(trail, MotionEvent.ACTION_MOVE, x, bottom);
		}
		assertEquals(List.of(), got);
		// Five more moves, x 200 to 280, followed by the up at 300, unlock with code 0 and reset
		// dragState.
		for (int x = 200; x < 300; x += 20) {
			send(trail, MotionEvent.ACTION_MOVE, x, bottom);
		}
		send(trail, MotionEvent.ACTION_UP, 300, bottom);
		assertEquals(List.of(0), got);
		assertEquals(0, ResourceUtils.dragState);
	}

	/** A frame image that does not load: a drag released at once slides back, and the next one unlocks. */
	@Test
	public void trailWithAMissingFrameSlidesBackAndUnlocks() {
		ConfigParser.ContainerItem item = new ConfigParser.ContainerItem(m("width", "fill_parent", "height", "fill_parent"));
		for (String src : new String[] {"download_icon", "no_such_image", "setting_icon"}) {
			item.addFrame(new FrameWidget(m("src", src)));
		}
		TrailView trail = new TrailView(context, item, res, pkg);
		trail.setDragLayer(new AllRangeDragLayer(context));
		trail.setCallback(got::add);
		int bottom = ResourceUtils.getScreenHeight() - 5;
		send(trail, MotionEvent.ACTION_DOWN, 5, bottom);
		send(trail, MotionEvent.ACTION_UP, 5, bottom);
		// Runs at most ten queued main-looper tasks so the slide-back can play before the next
		// press.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		send(trail, MotionEvent.ACTION_DOWN, 5, bottom);
		assertEquals(1, ResourceUtils.dragState);
		// Fourteen moves, x 25 to 285, with no up afterwards: the unlock is expected during the
		// moves themselves.
		for (int x = 25; x < 300; x += 20) {
			send(trail, MotionEvent.ACTION_MOVE, x, bottom);
		}
		assertEquals(List.of(0), got);
	}
}
