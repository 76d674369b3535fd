/*
 * Base type for scenario blocks: it reads the id and delay from the parsed row and supplies no-op
 * hooks that subclasses override.
 */
package com.cyvafen.escaperoom.Blocks;

import android.view.View;

public class BaseBlock {
	protected BlockManager mBlockManager;
	protected View itemView = null;
	protected int id = 0;
	protected int delay = 0;
	/**
	 * Id of this block's row in the history table, set on insert or replay and used by Answer to
	 * store the choice.
	 */
	public long rowId = 0;
	protected boolean isFinalized = false;
	
	public BaseBlock(BlockManager blockManager, DataParser.BlockText blockText) {
		mBlockManager = blockManager;
		if (blockText != null) {
			this.id = blockText.id;
			try {
				// Delay in milliseconds before GoToBlock adds the block; a missing or non-integer
				// value leaves 0.
				delay = Integer.parseInt(blockText.fields[BlockManager.COL_DELAY]);
			} catch (Exception e) {}
		}
	}
	
	public View getView() {
		return itemView;
	}
	
	public void added() {
	}
	
	public void finalize(int id) {		
	}
	
	public boolean checkKey(String key) {
		return false;
	}
}
