/*
 * Evaluates one variable test when the block is built, so on replay it sees the variables as they
 * stood at that point. On added() it jumps to the first link when the test is true and to the
 * second when it is false. A missing target logs an error, and the flow stops at this block.
 */
package com.cyvafen.escaperoom.Blocks;

import android.util.Log;

import com.cyvafen.escaperoom.MainActivity;

public class ConditionBlock extends BaseBlock {
	private boolean condResult = false;
	private String var = "";
	private String cond = "";
	private float value = 0;
	private int[] targets;
	
	public ConditionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
		super(blockManager, blockText);
		
		//get condition result
		try {
			var = blockText.fields[BlockManager.COL_VAR];
			cond = blockText.fields[BlockManager.COL_COND];
			// A missing field or a non-integer value throws here, which leaves condResult false,
			// so the false link is taken.
			value = Integer.parseInt(blockText.fields[BlockManager.COL_VALUE]);
			condResult = mBlockManager.compare(var, cond, value);
		} catch (Exception e) {
			//no data
		}
		
		//setup condition targets (1-true, 2-false)
		targets = new int[2];
		// A target of zero means no link, because unparsed entries keep the array default.
		for (int i=BlockManager.COL_LINK1;i<=Math.min(BlockManager.COL_LINK2, blockText.fields.length-1);i++) {
			try {
				targets[i-BlockManager.COL_LINK1] = Integer.parseInt(blockText.fields[i]);
			} catch (Exception e) {
				//probably no more links
			}
		}
	}
	
	//perform instantly on add
	@Override
	public void added() {
		if (condResult) {
			if (targets[0] > 0) {
				mBlockManager.GoToBlock(targets[0]);
				return;
			}
		} else {
			if (targets[1] > 0) {
				mBlockManager.GoToBlock(targets[1]);
				return;
			}
		}
		
		// if no target
		Log.e(MainActivity.LOG_TAG, "No target from block "+id);
	}
}
