package jp.galdenia.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and, depth first, every view below it.
 */
public class ViewGroupTraverser{

	public interface Callback{
		void onView(View view);
	}

	public static void traverse(View view, Callback callback){
		if( view == null ) return;
		callback.onView(view);
		if( view instanceof ViewGroup ){
			ViewGroup group = (ViewGroup) view;
			for( int i = 0, ie = group.getChildCount() ; i < ie ; ++ i ){
				traverse(group.getChildAt(i), callback);
			}
		}
	}
}
