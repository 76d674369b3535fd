/*
 * Shows up to four answer choices, each linked to a target block. A choice whose text starts with
 * "#" is an inventory key: it is hidden from the list and is picked only when the player uses that
 * item. Tapping a visible choice costs one energy. Choosing an answer finalizes the view, stores
 * the 1-based answer on the block's history row and jumps to the target. On replay, finalize
 * restores the chosen state and, for key choices, spends the key again.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.escaperoom.MainActivity;
import com.cyvafen.escaperoom.MusicManager;
import com.cyvafen.escaperoom.R;

public class AnswerBlock extends BaseBlock {
	private String[] variants;
	private int[] targets;
	private int answersCount = 0;
	private int answer = 0;
	
	public AnswerBlock(BlockManager blockManager, DataParser.BlockText blockText) {
		super(blockManager, blockText);
		
		// Forced to zero so GoToBlock adds the choices at once, without waiting.
		this.delay = 0;
		
		//setup answers
		variants = new String[4];
		targets = new int[4];
		answersCount = 0;
		// Clamped so rows with fewer fields don't index past the end; a link that fails to parse
		// is skipped and not counted.
		for (int i=BlockManager.COL_LINK1;i<=Math.min(BlockManager.COL_LINK4, blockText.fields.length-1);i++) {
			try {
				targets[i-BlockManager.COL_LINK1] = Integer.parseInt(blockText.fields[i]);
				variants[i-BlockManager.COL_LINK1] = blockText.fields[i-BlockManager.COL_LINK1+BlockManager.COL_ANSWER1];
				answersCount++;
			} catch (Exception e) {
				//probably no more answers
			}
		}
		
		LayoutInflater li = (LayoutInflater)mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = li.inflate(R.layout.block_answer, null);
		
		int[] ids = new int[]{R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};
		int[] idsT = new int[]{R.id.text_answer_1, R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4};
		
		for (int i=0;i<4;i++) {	
			if (answersCount > i) {
				//setup item
				if (variants[i].startsWith("#")) {
					itemView.findViewById(ids[i]).setVisibility(View.GONE);
				} else {
					itemView.findViewById(ids[i]).setVisibility(View.VISIBLE);
					((TextView)itemView.findViewById(idsT[i])).setText(variants[i]);
					((TextView)itemView.findViewById(idsT[i])).setTypeface(MainActivity.calibriTypeface);
				}
				//setup click listener
				final int ii=i;
				itemView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Ignores taps after an answer is given and whenever spendEnergy refuses
						// the cost.
						if (!isFinalized && ((MainActivity)mBlockManager.mContext).spendEnergy(1)) {
							Answer(ii+1);
							((MainActivity)mBlockManager.mContext).musicManager.PlaySound(MusicManager.CLICK_SND);
					}}
				});
			} else {
				itemView.findViewById(ids[i]).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean checkKey(String key) {
		for (int i=0;i<answersCount;i++) {
			// Example: the variant "#i_key" matches the key "i_key".
			if (variants[i].startsWith("#") && variants[i].equals("#"+key)) {
				Answer(i+1);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A block restored with its answer goes on to that answer's target, which the app may have
	 * closed before showing.
	 */
	@Override
	public void added() {
		if (isFinalized) {
			mBlockManager.GoToBlock(targets[answer-1]);
		}
	}
	
	private void Answer(int id) {
		finalize(id);
		mBlockManager.Answer(rowId, id);
		mBlockManager.GoToBlock(targets[id-1]);
	}
	
	@Override
	public void finalize(int id) {
		super.finalize(id);
		
		// An id of 0 comes from a history row that is still unanswered, so the block stays active.
		if (id > 0) {
			isFinalized = true;
			answer = id;
			//do something to mark as done
			itemView.findViewById(R.id.active).setVisibility(View.GONE);
			itemView.findViewById(R.id.done).setVisibility(View.VISIBLE);
			if (variants[id-1].startsWith("#")) {
				((TextView)itemView.findViewById(R.id.answer)).setText(mBlockManager.mContext.getString(R.string.use)+" "+((MainActivity)mBlockManager.mContext).GetInventoryName(variants[id-1]).toLowerCase());
			} else {
				((TextView)itemView.findViewById(R.id.answer)).setText(variants[id-1]);
			}
			((TextView)itemView.findViewById(R.id.answer)).setTypeface(MainActivity.calibriTypeface);
			//spend key from inventory
			if (variants[id-1].startsWith("#")) {
				// Example: "#i_key" sets i_key to 0, and because the name starts with "i_", setVar
				// removes it from the inventory.
				mBlockManager.setVar(variants[id-1].substring(1), " =", 0);
			}
		}
	}
}
