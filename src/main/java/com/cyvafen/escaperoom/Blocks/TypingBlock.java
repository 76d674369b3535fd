/*
 * Typing indicator with no data row: it inflates its layout and blinks the image by fading it from
 * opaque to clear every 750 ms without end; added() does nothing.
 */
package com.cyvafen.escaperoom.Blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cyvafen.escaperoom.R;

public class TypingBlock extends BaseBlock
{

    public TypingBlock(BlockManager man)
    {
        super(man, null);

        LayoutInflater vi = (LayoutInflater) mBlockManager.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = vi.inflate(R.layout.block_typing, null);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(750);
        // Default restart mode snaps back to opaque after each fade.
        aa.setRepeatCount(Animation.INFINITE);
        itemView.findViewById(R.id.image).startAnimation(aa);
    }

    @Override
    public void added()
    {
    }
}
