/*
 * Drives the scenario: it builds blocks by type from DataParser rows, shows their views through
 * MessagesAdapter and records each added block, with its answer, in the SQLite history table.
 * Story variables live only in memory and are rebuilt by replaying history, because block
 * constructors and finalize make the same setVar and compare calls as live play. One pending block
 * is held in baseBlock. A nonzero delay parks it until the 500 ms polling runnable adds it, and
 * question blocks show a typing item meanwhile.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cyvafen.escaperoom.Adapters.MessagesAdapter;
import com.cyvafen.escaperoom.DB.DBHelper;
import com.cyvafen.escaperoom.MainActivity;
import com.cyvafen.escaperoom.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BlockManager {
	private DataParser parser = new DataParser();
	private MessagesAdapter adapter;
	private ArrayList<BaseBlock> messages = new ArrayList<BaseBlock>();
	private HashMap<String,Float> variables = new HashMap<String,Float>();
	/**
	 * Maps image ids to drawable resources; only 0 is registered here, and getImageId returns 0
	 * for unknown ids.
	 */
	private HashMap<Integer,Integer> images = new HashMap<Integer,Integer>();
	public Context mContext;
	private DBHelper dbHelper;
	private int currentBlock = 0;
	/**
	 * The most recently created block, which may still be waiting out its delay.
	 */
	private BaseBlock baseBlock = null;
	private long nextBlockTime = 0;
	private boolean showingTyping = false;
	/**
	 * Indices into DataParser.BlockText.fields, one per scenario column.
	 */
	public static final int COL_ID = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_TEXT = 2;
	public static final int COL_ANSWER1 = 3;
	public static final int COL_ANSWER2 = 4;
	public static final int COL_ANSWER3 = 5;
	public static final int COL_ANSWER4 = 6;
	public static final int COL_LINK1 = 7;
	public static final int COL_LINK2 = 8;
	public static final int COL_LINK3 = 9;
	public static final int COL_LINK4 = 10;
	public static final int COL_DELAY = 11;
	public static final int COL_VAR = 12;
	public static final int COL_COND = 13;
	public static final int COL_VALUE = 14;
	
	public BlockManager(Context context) {
		mContext = context;
		adapter = new MessagesAdapter();
		dbHelper = new DBHelper(mContext);
		
		images.put(0, R.mipmap.ic_launcher);
		
		//load scenario
		parser.prepare(mContext);
		
		//load progress from db
		loadProgress();
		
		//start update
		waitHandler.post(waitRunnable);
	}
	
	public MessagesAdapter getAdapter() {
		return adapter;
	}
	
	private void loadProgress() {
		//clear all
		messages.clear();
		adapter.clear();
		variables.clear();
				
		//add elements from DB
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db != null) {
			// Rows are replayed in insertion order so variables change exactly as they did during
			// play.
			Cursor c = db.query("history", null, null, null, null, null, "id ASC", null);
			if (c.moveToFirst()) {
				int idIndex = c.getColumnIndex("id");
				int itemIdIndex = c.getColumnIndex("item_id");
				int answerIdIndex = c.getColumnIndex("answer_id");
				do {
					// Passing false means no delay and no new row, and finalize(answer) is called
					// instead of added().
					GoToBlock(c.getInt(itemIdIndex), false, c.getInt(answerIdIndex), c.getLong(idIndex));
				} while (c.moveToNext());
				if (baseBlock != null) {
					// Only the last restored block resumes the flow, so a chained action,
					// condition or answered block carries on from where play stopped.
					baseBlock.added();
				}
			}
			c.close();	
		}
		db.close();
		
		//clear inventory
		RemoveAllFromInventory();
		
		//start game if no elements exist
		if (messages.size() == 0) {
			StartGame();
			
		//otherwise setup inventory
		} else {
			// setVar during replay already added items, but the inventory was wiped above, so it
			// is rebuilt here from i_ variables above zero.
			for (String key:variables.keySet()) {
				if (key.startsWith("i_")) {
					if (variables.get(key) > 0) {
						AddToInventory(key);
					}
				}
			}
		}
	}
	
	public void StartGame() {
		//add first block
		GoToBlock(1);
	}
	
	public void GoToBlock(int item) {
		GoToBlock(item, true, 0, 0);
	}
	
	public void GoToBlock(int item, boolean notFromDatabase, int answer, long rowId) {
		//create block
		baseBlock = createBlock(item);
		
		// A null block, from an id with no row or an unknown type, ends the game.
		if (baseBlock != null) {
			baseBlock.rowId = rowId;
			//add block to list
			if (notFromDatabase && baseBlock.delay != 0) {
				// Replay ignores delays. With a delay of 1500, the block is added on the first
				// poll at least 1500 ms later.
				nextBlockTime = System.currentTimeMillis()+baseBlock.delay;
				if (baseBlock.getClass() == QuestionBlock.class) {
					showingTyping = true;
					adapter.addItem(new TypingBlock(this).getView());
					adapter.notifyDataSetChanged();
				}
			} else {
				AddBlock(baseBlock, notFromDatabase, answer);
			}
		} else {
			//end if not found
			FinishGame();
		}
	}
	
	private final Handler waitHandler = new Handler();
	private final Runnable waitRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls every 500 ms from construction onward, so a block appears up to 500 ms after
			// its due time.
			if (nextBlockTime > 0 && nextBlockTime <= System.currentTimeMillis()) {
				nextBlockTime = 0;
				//remove typing
				if (showingTyping) {
					showingTyping = false;
					// While the block waits, the typing item is the last adapter entry, so
					// removing the last entry drops it.
					adapter.removeLast();
				}
				//add block
				AddBlock(baseBlock);
			}
			waitHandler.postDelayed(this, 500);
		}
	};
	
	private void AddBlock(BaseBlock baseBlock) {
		AddBlock(baseBlock, true, 0);
	}
	
	private void AddBlock(BaseBlock baseBlock, boolean notFromDatabase, int answer) {
		if (baseBlock != null) {
			messages.add(baseBlock);
			if (baseBlock.getView() != null) {
				adapter.addItem(baseBlock.getView());
				adapter.notifyDataSetChanged();
			}
			// Set before added() runs so that GoNext called from this block finds its successor.
			currentBlock = baseBlock.id;
			
			if (notFromDatabase) {
				//save block to database
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				if (db != null) {
					ContentValues cv = new ContentValues();
					cv.put("item_id", baseBlock.id);
					cv.put("answer_id", 0);
					// Answer later updates this row; an answer_id of 0 means unanswered.
					baseBlock.rowId = db.insert("history", null, cv);
				}
				db.close();
				// added() may call GoToBlock again, chaining several blocks within this one call.
				baseBlock.added();
				
				//track
				if (((MainActivity)mContext).trackedBlocks.contains(baseBlock.id)) {
					((MainActivity)mContext).TrackEvent("Progress", "AtBlock", "AtBlock_"+baseBlock.id, baseBlock.id);
				}
			} else {
				baseBlock.finalize(answer);
			}
		}
	}
	
	public void Answer(long rowId, int answerId) {
		//update database
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("answer_id", answerId);
			// Answer ids are 1-based; enabling the checkpoint lets goToCheckPoint undo back to
			// this choice.
			db.update("history", cv, "id="+rowId, null);
			
			//allow to start from checkpoint
			((MainActivity)mContext).setVar("canLoadCheckPoint", "1");
		}
		db.close();
	}
	
	public boolean checkInventory(String key) {
		// Lets an inventory item answer the most recent block; returns false when there is no
		// block or it has no matching key.
		return baseBlock != null && baseBlock.checkKey(key);
	}
	
	public void GoNext() {
		// Ignored until a block has been added.
		if (currentBlock > 0) {
			int id = parser.findNext(currentBlock);
			GoToBlock(id);
		}
	}
	
	/**
	 * compare returns false when death was never set, so an unset death counts as a win.
	 */
	public void FinishGame() {
		//check if died
		if (compare("death", " >", 0)) {
			adapter.addItem(new RepeatBlock(this).getView());
			adapter.notifyDataSetChanged();
			((MainActivity)mContext).TrackEvent("Progress", "Death", "AtBlock_"+currentBlock, currentBlock);
		} else {
			((MainActivity)mContext).TrackEvent("Progress", "Win", "AtBlock_"+currentBlock, currentBlock);
		}
	}

	public BaseBlock createBlock(int id) {
		BaseBlock block = null;
		
		//get data
		DataParser.BlockText blockText = parser.getBlockData(id);
		
		if (blockText != null) {
			//create block
			switch (blockText.type) {
				// Type codes: 1 answer, 2 question, 3 condition, 4 action, 5 text; any other code
				// leaves the block null.
				case 1:
					block = new AnswerBlock(this, blockText);
					break;
				case 3:
					block = new ConditionBlock(this, blockText);
					break;
				case 2:
					block = new QuestionBlock(this, blockText);
					break;
				case 4:
					block = new ActionBlock(this, blockText);
					break;
				case 5:
					block = new TextBlock(this, blockText);
					break;
			}	
		}
			
		return block;
	}
	
	public void clear() {
		messages.clear();
		adapter.clear();
		variables.clear();
		nextBlockTime = 0;
		showingTyping = false;
		RemoveAllFromInventory();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			db.execSQL("DELETE FROM history;");
			// Resets the autoincrement counter so new history ids start again at 1.
			db.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='history';");
		}
		db.close();
		StartGame();
	}
	
	public void goToCheckPoint() {
		if (((MainActivity)mContext).getVar("canLoadCheckPoint").equals("1")) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db != null) {
				// Finds the latest answered row. Deleting it and every later row takes the game
				// back to just before that choice, and the flag drops to "0" until the next
				// answer.
				Cursor c = db.query("history", null, "answer_id > 0", null, null, null, "id DESC", "1");
				if (c.moveToFirst()) {
					int idIndex = c.getColumnIndex("id");
					do {
						db.delete("history", "id >= "+c.getLong(idIndex), null);
					} while (c.moveToNext());
				}
				c.close();
				((MainActivity)mContext).setVar("canLoadCheckPoint", "0");
			}
			db.close();
			messages.clear();
			adapter.clear();
			variables.clear();
			nextBlockTime = 0;
			showingTyping = false;
			RemoveAllFromInventory();
			loadProgress();
		}
	}
	
	public boolean compare(String var, String cond, float value) {
		boolean result = false;
		
		// A variable that was never set gives false for every operator. Example: death at 1,
		// tested with " >" and 0, gives true.
		if (variables.containsKey(var)) {
			if (cond.equals(" ==")) {
				result = variables.get(var) == value;
			} else if (cond.equals(" <=")) {
				result = variables.get(var) <= value;
			} else if (cond.equals(" <")) {
				result = variables.get(var) < value;
			} else if (cond.equals(" >=")) {
				result = variables.get(var) >= value;
			} else if (cond.equals(" >")) {
				result = variables.get(var) > value;
			} else if (cond.equals("нет")) {
				result = true;
			}
		}
		
		return result;
	}
	
	public void setVar(String var, String cond, float value) {
		if (!variables.containsKey(var)) {
			// Any named variable is created at 0, even when the operator is not recognised.
			variables.put(var, 0f);
		}
		
		// Float.MIN_VALUE marks that no operator was recognised, and in that case the stored value
		// is left unchanged.
		float newValue = Float.MIN_VALUE;
		
		if (cond.equals(" =")) {
			newValue = value;
		} else if (cond.equals(" +")) {
			newValue = variables.get(var) + value;
		} else if (cond.equals(" -")) {
			newValue = variables.get(var) - value;
		}
		
		if (newValue != Float.MIN_VALUE) {
			variables.put(var, newValue);
			
			// Example: i_key at 1 with " -" and 1 becomes 0, so the item leaves the inventory.
			if (var.startsWith("i_")) {
				if (newValue > 0) {
					AddToInventory(var);
				} else {
					RemoveFromInventory(var);
				}
			}
		}
	}
	
	public int getImageId(int id) {
		return images.containsKey(id) ? images.get(id) : 0;
	}
	
	public void AddToInventory(String key) {
		((MainActivity)mContext).AddToInventory(key);
	}
	
	public void RemoveFromInventory(String key) {
		((MainActivity)mContext).RemoveFromInventory(key);
	}
	
	public void RemoveAllFromInventory() {
		((MainActivity)mContext).RemoveAllFromInventory();
	}
}
