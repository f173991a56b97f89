/*
 * A ListView subclass that adds no behavior; its three constructors pass context, attributes and
 * style straight to ListView.
 */
package cn.com.symedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CSListView extends ListView
{

	public CSListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CSListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CSListView(Context context)
	{
		super(context);
	}

}
