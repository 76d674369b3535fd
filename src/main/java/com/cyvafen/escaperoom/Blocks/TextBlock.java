/*
 * Shows a narrative row's text in italic and reads a link column and column 3 as an action code.
 * On added() an action of 1 shows a video ad first, then link 0 finishes the game and any other
 * link jumps to that block.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvafen.escaperoom.MainActivity;
import com.cyvafen.escaperoom.R;

public class TextBlock extends BaseBlock
{

    private String text = "";
    private int link = 0;
    private int action = 0;

    public TextBlock(BlockManager man, DataParser.BlockText bt)
    {
        super(man, bt);

        text = bt.fields[BlockManager.COL_TEXT];

        delay = 1000;

        // Both parses share one try: if the link fails, action also stays 0; if only column 3 is
        // missing, link is kept.
        try
        {
            link = Integer.parseInt(bt.fields[BlockManager.COL_LINK1]);
            action = Integer.parseInt(bt.fields[3]);
        }
        catch (Exception e)
        {

        }

        LayoutInflater vi = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = vi.inflate(R.layout.block_text, null);

        itemView.findViewById(R.id.question).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(R.id.question)).setText(text);
        ((TextView) itemView.findViewById(R.id.question)).setTypeface(MainActivity.calibriItalicTypeface);
    }

    @Override
    public void added()
    {
        // Only code 1 is handled; any other value does nothing.
        switch (action)
        {
            case 1:
                ((MainActivity) mBlockManager.mContext).ShowVideoAd();
                break;
        }

        // Unlike QuestionBlock, link 0 ends the game instead of moving on.
        if (link == 0) mBlockManager.FinishGame();
        else mBlockManager.GoToBlock(link);
    }
}
