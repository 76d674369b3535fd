/*
 * Turns one question row into a view: it takes the text column and an optional numeric link
 * column, inflates the question layout, and shows either the text in the regular typeface or an
 * image resolved through the block manager. When added() runs, the story either advances to the
 * next row in data order or jumps to the linked id.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvafen.escaperoom.MainActivity;
import com.cyvafen.escaperoom.R;

public class QuestionBlock extends BaseBlock
{

    private String text = "";
    /**
     * Zero means no jump target; added() then moves to the following row.
     */
    private int link = 0;

    public QuestionBlock(BlockManager man, DataParser.BlockText bt)
    {
        super(man, bt);

        text = bt.fields[BlockManager.COL_TEXT];

        delay = 1000;


        // A missing or non-numeric link column leaves link at 0.
        try
        {
            link = Integer.parseInt(bt.fields[BlockManager.COL_LINK1]);
        }
        catch (Exception e)
        {

        }

        LayoutInflater vi = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = vi.inflate(R.layout.block_question, null);

        // "image_<n>" shows an image instead of the question text
        if (text.startsWith("image_"))
        {
            // Both views start hidden, so if the number can't be parsed or the image lookup gives
            // no positive id, the block shows nothing.
            itemView.findViewById(R.id.image).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.question).setVisibility(View.INVISIBLE);

            try
            {
                // substring(6) drops the "image_" prefix, so "image_3" asks the manager for image
                // 3.
                int imgId = man.getImageId(Integer.parseInt(text.substring(6)));
                if (imgId > 0)
                {
                    Log.d(MainActivity.LOG_TAG, "image id = " + imgId);
                    ((ImageView) itemView.findViewById(R.id.image)).setImageResource(imgId);
                    itemView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {

            }
        }
        else
        {
            itemView.findViewById(R.id.image).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.question).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.question)).setText(text);
            ((TextView) itemView.findViewById(R.id.question)).setTypeface(MainActivity.calibriTypeface);
        }
    }

    @Override
    public void added()
    {
        // link 0 goes to the row after this one; any other value jumps to that block id.
        if (link == 0) mBlockManager.GoNext();
        else mBlockManager.GoToBlock(link);
    }
}
