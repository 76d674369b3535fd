/*
 * Applies one variable change as soon as the block is built, which also happens when history is
 * replayed. It then moves the story to link if one is set, or otherwise to the block after this
 * one.
 */
package com.cyvafen.escaperoom.Blocks;

public class ActionBlock extends BaseBlock {
	private String var = "";
	private String cond = "";
	private float value = 0;	
	private int link = 0;
	
	public ActionBlock(BlockManager blockManager, DataParser.BlockText blockText) {
		super(blockManager, blockText);
		
		//setup var
		try {
			var = blockText.fields[BlockManager.COL_VAR];
			cond = blockText.fields[BlockManager.COL_COND];
			// parseInt accepts whole numbers only, so a value like "1.5" throws and setVar is
			// skipped.
			value = Integer.parseInt(blockText.fields[BlockManager.COL_VALUE]);
			
			mBlockManager.setVar(var, cond, value);
		} catch (Exception e) {
			//no var
		}
		
		//setup targets
		try {
			link = Integer.parseInt(blockText.fields[BlockManager.COL_LINK1]);
		} catch (Exception e) {
			//no more links
		}
	}
	
	@Override
	public void added() {
		if (link == 0) {
			// currentBlock already holds this block's id, so the parser looks up the block that
			// follows it.
			mBlockManager.GoNext();
		} else {
			mBlockManager.GoToBlock(link);
		}
	}
}
