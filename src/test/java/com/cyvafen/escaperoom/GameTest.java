/*
 * Runs whole games under Robolectric by starting MainActivity, advancing the main looper's clock
 * so the blocks' timed steps run, and reading the results from the list adapter's views, the
 * inventory bar, log lines and recorded media players. The helpers build on one another: blocks
 * reads every adapter row, shown flattens their visible texts, tap clicks a choice in the newest
 * row, and choose alternates waits with taps. Progress is checked through logs, since TrackEvent
 * writes under MainActivity's tag and each shown interstitial writes under the "Ads" tag. Several
 * tests start a second activity to check what a new start rebuilds from saved state.
 */
package com.cyvafen.escaperoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvafen.escaperoom.Blocks.BlockManager;
import com.cyvafen.escaperoom.Blocks.DataParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the shipped data.csv through MainActivity: one test a job, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Filled by the create listener in creation order, so a test that starts twice holds players
	 * from both starts.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	
	@Before
	public void registerSounds() {
		// The host's part: Robolectric plays only media it has been told about; an hour long, so
		// the looping theme never ends within a test.
		for (int id : new int[]{R.raw.click, R.raw.music}) {
			// MediaInfo takes the duration, 3600000 ms, and a preparation delay of 0 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyvafen.escaperoom/" + id), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}
	
	// --- helpers ---
	
	private static MainActivity start() {
		// setup() runs create, start and resume, so onResume has already started the music when
		// this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	/** Runs the main looper and the clock that the blocks' delays read. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
	
	private static List<View> blocks(MainActivity a) {
		Adapter adapter = ((ListView)a.findViewById(R.id.list)).getAdapter();
		List<View> views = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter hands back its stored View, so repeated calls give the same objects and
			// assertSame can compare them.
			views.add(adapter.getView(i, null, null));
		}
		return views;
	}
	
	private static View last(MainActivity a) {
		List<View> views = blocks(a);
		// Throws on an empty list, so callers wait for a block first.
		return views.get(views.size() - 1);
	}
	
	/** The visible texts of the message list, one a line. */
	private static String shown(MainActivity a) {
		StringBuilder text = new StringBuilder();
		for (View view : blocks(a)) {
			collect(view, text);
		}
		return text.toString();
	}
	
	private static void collect(View view, StringBuilder text) {
		// A hidden or gone view is dropped with its whole subtree, so an INVISIBLE question row
		// adds no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons are TextViews too, so their labels are collected here.
			text.append(((TextView)view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				collect(((ViewGroup)view).getChildAt(i), text);
			}
		}
	}
	
	/** Taps the choice with that text in the newest block. */
	private static void tap(MainActivity a, String choice) {
		for (int id : new int[]{R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4}) {
			TextView text = last(a).findViewById(id);
			if (text != null && text.getText().toString().equals(choice)) {
				((View)text.getParent()).performClick();
				return;
			}
		}
		// Reached when no slot holds that text, for example when the choice is hidden or its block
		// has not appeared yet.
		fail("no choice " + choice);
	}
	
	/** For each choice: waits for the answer block, taps it; then waits for what follows. */
	private static void choose(MainActivity a, String... choices) {
		for (String choice : choices) {
			// 6000 ms covers the first test's timing, where block two's choices are on screen 3000
			// ms after start.
			idle(6000);
			tap(a, choice);
		}
		// Lets the block the last answer leads to appear before the test reads the list.
		idle(6000);
	}
	
	private static void die(MainActivity a) {
		choose(a, "Who are you?", "Just wait", "Wait for midnight");
	}
	
	private static ViewGroup inventory(MainActivity a) {
		return a.findViewById(R.id.inventory);
	}
	
	private static boolean logged(String event) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.LOG_TAG)) {
			// A substring match: TrackEvent writes "Event: category / action / label / value", so
			// "Progress / Win / AtBlock_18" matches whatever value follows.
			if (item.msg.contains(event)) {
				return true;
			}
		}
		return false;
	}
	
	private static int adsShown() {
		// show() logs one line here only when an ad is loaded, so this counts ads actually shown.
		return ShadowLog.getLogsForTag("Ads").size();
	}
	
	private ShadowMediaPlayer player(int resId) {
		ShadowMediaPlayer found = null;
		for (ShadowMediaPlayer player : players) {
			// Later matches overwrite earlier ones, so after a second start the newest player for
			// that resource is returned; null when none exists.
			if (player.getSourceResId() == resId) {
				found = player;
			}
		}
		return found;
	}
	
	// --- the jobs ---
	
	@Test
	public void newGamePlaysFromBlockOneWithTypingBeforeEachQuestion() {
		MainActivity a = start();
		assertEquals(0, blocks(a).size());
		idle(1000);
		assertEquals("You wake up in a locked cell. The air is cold.\n", shown(a));
		View typing = last(a);
		// The typing row animates its image and has no question view.
		assertNotNull(typing.findViewById(R.id.image).getAnimation());
		assertNull(typing.findViewById(R.id.question));
		idle(2000);
		List<View> views = blocks(a);
		assertEquals(4, views.size());
		assertEquals(View.VISIBLE, views.get(1).findViewById(R.id.image).getVisibility());
		assertEquals(View.INVISIBLE, views.get(1).findViewById(R.id.question).getVisibility());
		assertEquals("You wake up in a locked cell. The air is cold.\nPsst! Can you hear me? I am in the next cell.\n"
				+ "Who are you?\nWhere am I?\n", shown(a));
	}
	
	@Test
	public void answerSpendsEnergyPlaysTheClickSavesAndFollowsItsLink() {
		MainActivity a = start();
		// After this click the click player's volume is 1, as the music test shows, so the click
		// can be heard.
		a.findViewById(R.id.btn_sounds).performClick();
		idle(6000);
		View block = last(a);
		// With no energy the tap is refused: the choice stays active and the click player is only
		// prepared.
		a.setVar("energy", "0");
		tap(a, "Who are you?");
		assertEquals(View.VISIBLE, block.findViewById(R.id.active).getVisibility());
		assertEquals(ShadowMediaPlayer.State.PREPARED, player(R.raw.click).getState());
		
		// Under one interval has passed, so spendEnergy restores nothing, spends the single point
		// and saves 0.
		a.setVar("energy", "1");
		tap(a, "Who are you?");
		assertEquals("0", a.getVar("energy"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player(R.raw.click).getState());
		assertEquals(View.GONE, block.findViewById(R.id.active).getVisibility());
		assertEquals("Who are you?", ((TextView)block.findViewById(R.id.answer)).getText().toString());
		// A start before the linked block shows still follows the saved answer.
		MainActivity again = start();
		idle(6000);
		assertTrue(shown(a).endsWith("Who are you?\nNo time for that. Search your cell, quick!\n"
				+ "Check the bed\nCheck the desk\nShout for help\nJust wait\n"));
		assertEquals(shown(a), shown(again));
	}
	
	@Test
	public void actionsSetVariablesAndTheConditionsTrueBranchWins() {
		MainActivity a = start();
		// Unlike the death route, this one takes "Check the desk", so the condition after midnight
		// takes its true branch.
		choose(a, "Who are you?", "Check the desk", "Wait for midnight");
		assertTrue(shown(a).endsWith("The guard sleeps. You sneak out.\nYou escaped! Well done.\n"));
		// The win block shows no Play again button.
		assertNull(last(a).findViewById(R.id.btn_repeat));
		assertTrue(logged("Progress / Win / AtBlock_18"));
	}
	
	@Test
	public void theConditionsFalseBranchDiesAndShowsTheEndBlock() {
		MainActivity a = start();
		die(a);
		assertTrue(shown(a).endsWith("Wait for midnight\nThe guard caught you. Game over.\n"
				+ "Play again\nLoad checkpoint\nShare\nCommunity\n"));
		assertTrue(logged("Progress / Death / AtBlock_20"));
	}
	
	@Test
	public void anItemIsShownUsedOnItsHiddenChoiceAndSpent() {
		MainActivity a = start();
		choose(a, "Who are you?", "Check the bed");
		View key = inventory(a).getChildAt(0);
		assertEquals("Key", ((TextView)key).getText().toString());
		View search = last(a);
		key.performClick();
		// The search block has no hidden choice for the key, so the tap answers nothing and the
		// item stays.
		assertEquals(View.VISIBLE, search.findViewById(R.id.active).getVisibility());
		assertEquals(1, inventory(a).getChildCount());
		
		choose(a, "Check the desk");
		View door = last(a);
		// With slots 3 and 4 gone, the hidden choice is reached only through the item button.
		assertEquals(View.GONE, door.findViewById(R.id.answer_3).getVisibility());
		assertEquals(View.GONE, door.findViewById(R.id.answer_4).getVisibility());
		key.performClick();
		assertEquals("Use key", ((TextView)door.findViewById(R.id.answer)).getText().toString());
		assertEquals(0, inventory(a).getChildCount());
		idle(6000);
		assertTrue(shown(a).endsWith("Use key\nThe key turns and the door opens.\nYou escaped! Well done.\n"));
	}
	
	@Test
	public void aNewStartReplaysAnswersVariablesAndInventory() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		choose(first.get(), "Who are you?", "Check the bed", "Check the desk");
		String played = shown(first.get());
		// Ends the first activity; only saved state can carry the game to the next start.
		first.pause().stop().destroy();
		
		MainActivity a = start();
		// The new start rebuilds the same list without any looper wait.
		assertEquals(played, shown(a));
		assertEquals("Key", ((TextView)inventory(a).getChildAt(0)).getText().toString());
		choose(a, "Wait for midnight");
		// The win shows the replayed "Check the desk" still counts for the condition.
		assertTrue(shown(a).endsWith("You escaped! Well done.\n"));
	}
	
	@Test
	public void playAgainClearsTheHistoryAndStartsAtBlockOne() {
		MainActivity a = start();
		String fresh = shown(a);
		die(a);
		last(a).findViewById(R.id.btn_repeat).performClick();
		// The list empties at once; block one returns only after the looper runs.
		assertEquals("", shown(a));
		idle(6000);
		assertTrue(shown(a).startsWith("You wake up in a locked cell."));
		assertFalse(shown(a).contains("Game over"));
		// A fresh start matching this shows the cleared history was saved, not only the screen.
		assertEquals(shown(a), shown(start()));
	}
	
	@Test
	public void loadCheckpointRollsBackBeforeTheLastAnswerOnceAfterIt() {
		MainActivity a = start();
		die(a);
		// Counted after death so only the ad from the load button is added.
		int ads = adsShown();
		last(a).findViewById(R.id.btn_load).performClick();
		assertEquals(ads + 1, adsShown());
		View door = last(a);
		assertEquals(View.VISIBLE, door.findViewById(R.id.active).getVisibility());
		// The rollback lands on the door block, before the last answer, active again with its two
		// choices.
		assertTrue(shown(a).endsWith("Just wait\nThe door is locked. What now?\nWait for midnight\nBreak the door\n"));
		
		a.VideoCheckPoint();
		// A second checkpoint leaves the same door view newest: nothing further is rolled back.
		assertSame(door, last(a));
	}
	
	@Test
	public void shareSendsTheSplashImageAndCommunityOpensItsPage() {
		MainActivity a = start();
		die(a);
		last(a).findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The same android.resource form that Share builds: package, then drawable id.
		assertEquals(Uri.parse("android.resource://com.cyvafen.escaperoom/" + R.drawable.splash), send.getParcelableExtra(Intent.EXTRA_STREAM));
		
		last(a).findViewById(R.id.btn_community).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(a.getString(R.string.community_url), page.getDataString());
	}
	
	@Test
	public void musicAndSoundsToggleAndAreKeptAcrossAStart() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// Music starts at volume 0; one toggle raises it to 1.
		assertEquals(0f, player(R.raw.music).getLeftVolume(), 0);
		first.get().findViewById(R.id.btn_music).performClick();
		first.get().findViewById(R.id.btn_sounds).performClick();
		assertEquals(1f, player(R.raw.music).getLeftVolume(), 0);
		assertEquals(1f, player(R.raw.click).getLeftVolume(), 0);
		first.pause();
		// onPause stops the music, leaving the player PAUSED.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player(R.raw.music).getState());
		first.stop().destroy();
		
		start();
		// player() returns the new start's player, so this checks restored settings, not the first
		// run's player.
		assertEquals(ShadowMediaPlayer.State.STARTED, player(R.raw.music).getState());
		assertEquals(1f, player(R.raw.music).getLeftVolume(), 0);
		assertEquals(1f, player(R.raw.click).getLeftVolume(), 0);
		assertTrue(logged("Button / Music / Set=1"));
	}
	
	@Test
	public void theBannerShowsAndInterstitialsShowAtStartAndOnATextAction() {
		MainActivity a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
		idle(4000);
		// No ad by 4000 ms but one by 5000 ms: the start-up interstitial fires between the two.
		assertEquals(0, adsShown());
		idle(1000);
		assertEquals(1, adsShown());
		choose(a, "Who are you?", "Shout for help");
		assertTrue(shown(a).contains("The guard heard you."));
		assertEquals(2, adsShown());
	}
	
	@Test
	public void pausingCancelsThePendingStartUpAd() {
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		idle(10000);
		// Pausing runs the ad loader's onPause, and no ad shows within the following 10000 ms.
		assertEquals(0, adsShown());
	}
	
	@Test
	public void reachingATrackedBlockIsLogged() {
		MainActivity a = start();
		choose(a, "Who are you?", "Check the desk");
		assertTrue(logged("Progress / AtBlock / AtBlock_14"));
		// A block outside trackedBlocks, such as 11, logs nothing.
		assertFalse(logged("AtBlock_11"));
	}
	
	// --- the rules the jobs rest on ---
	
	@Test
	public void compareAndSetVarFollowTheirOperators() {
		BlockManager blocks = start().blockManager;
		// An unset variable fails even this operator, yet it holds once x is 5.
		assertFalse(blocks.compare("x", "нет", 0));
		blocks.setVar("x", " =", 5);
		// Operators keep their leading space; the bare "==" below, without it, is false.
		assertTrue(blocks.compare("x", " ==", 5) && blocks.compare("x", " <=", 5) && blocks.compare("x", " >=", 5)
				&& blocks.compare("x", " >", 4) && blocks.compare("x", " <", 6) && blocks.compare("x", "нет", 0));
		assertFalse(blocks.compare("x", " >", 5) || blocks.compare("x", " <", 5) || blocks.compare("x", "==", 5));
		// 5 plus 2 minus 3 gives 4, and the check after all three calls expects 4.
		blocks.setVar("x", " +", 2);
		blocks.setVar("x", " -", 3);
		blocks.setVar("x", " *", 10);
		assertTrue(blocks.compare("x", " ==", 4));
	}
	
	@Test
	public void theParserSkipsBadRowsAndEndsAtTheLastRow() {
		DataParser parser = new DataParser();
		parser.prepare(RuntimeEnvironment.getApplication());
		// The header row cannot be read as a block and is skipped.
		assertEquals(5, parser.getBlockData(1).type);
		assertNull(parser.getBlockData(0));
		assertEquals(21, parser.findNext(20));
		// 21 is the last row, so nothing follows it; an unknown id also gives -1.
		assertEquals(-1, parser.findNext(21));
		assertEquals(-1, parser.findNext(99));
	}
	
	@Test
	public void energyComesBackOnePointAnIntervalUpToTheMaximum() {
		MainActivity a = start();
		// Empty preferences count as a full bar, so all 10 points are spent and the saved time is
		// now.
		assertTrue(a.spendEnergy(MainActivity.MAX_ENERGY));
		assertFalse(a.spendEnergy(1));
		// After one interval back is min(10, 1) = 1, so one point is spent and the saved time
		// moves one interval forward.
		ShadowSystemClock.advanceBy(Duration.ofMillis(MainActivity.ENERGY_INTERVAL));
		assertTrue(a.spendEnergy(1));
		assertFalse(a.spendEnergy(1));
		// After 11 intervals back is min(10, 11) = 10; the full bar resets the time to now, so 11
		// fails but 10 is kept and then spent.
		ShadowSystemClock.advanceBy(Duration.ofMillis((MainActivity.MAX_ENERGY + 1) * MainActivity.ENERGY_INTERVAL));
		assertFalse(a.spendEnergy(MainActivity.MAX_ENERGY + 1));
		assertTrue(a.spendEnergy(MainActivity.MAX_ENERGY));
	}
}
