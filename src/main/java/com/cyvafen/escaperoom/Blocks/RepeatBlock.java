/*
 * End-of-game panel with four buttons, each forwarding its click to a MainActivity method:
 * restart, load a video checkpoint, share the splash drawable, or open the community page. The
 * block manager's context must be a MainActivity, since every listener casts it.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvafen.escaperoom.MainActivity;
import com.cyvafen.escaperoom.R;

public class RepeatBlock extends BaseBlock
{

    public RepeatBlock(BlockManager man)
    {
        // No data row is passed, because nothing from the CSV is shown.
        super(man, null);

        LayoutInflater vi = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = vi.inflate(R.layout.block_repeat, null);

        itemView.findViewById(R.id.btn_repeat).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) mBlockManager.mContext).RestartGame();
            }
        });

        itemView.findViewById(R.id.btn_load).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) mBlockManager.mContext).VideoCheckPoint();
            }
        });

        itemView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) mBlockManager.mContext).Share(R.drawable.splash);
            }
        });

        itemView.findViewById(R.id.btn_community).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) mBlockManager.mContext).goCommunity();
            }
        });
    }

    /**
     * Empty on purpose in effect: nothing advances automatically, so the game only continues
     * through the buttons.
     */
    @Override
    public void added()
    {

    }
}
