/*
 * AndroidX RecyclerView under this package's name. Its three constructors forward to the parent,
 * and it adds no behavior of its own.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
