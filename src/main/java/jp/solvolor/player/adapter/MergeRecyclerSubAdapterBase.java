/*
 * Abstract RecyclerView adapter base that inflates every row through data binding, using the view
 * type value directly as the layout resource, and wraps the binding in a holder. Subclasses supply
 * the item count, the binding logic and view types that are layout IDs. A tag string given at
 * construction is kept for callers to read back.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MergeRecyclerSubAdapterBase<T> extends RecyclerView.Adapter<MergeRecyclerSubAdapterBase<T>.DataBindingHolder> {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private final String mTag;

	public MergeRecyclerSubAdapterBase(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The one-argument constructor stores an empty tag, so getTag returns a non-null string
		// either way.
		mTag = "";
	}

	public MergeRecyclerSubAdapterBase(Context context, String tag) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTag = tag;
	}

	// viewType はレイアウトIDとして扱う
	@Override
	public MergeRecyclerSubAdapterBase<T>.DataBindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// attachToParent is false because RecyclerView attaches the row view itself when it lays
		// it out.
		ViewDataBinding binding = DataBindingUtil.inflate(mInflater, viewType, parent, false);

		return new DataBindingHolder(binding);
	}

	protected class DataBindingHolder extends RecyclerView.ViewHolder {

		public ViewDataBinding dataBinding;

		protected DataBindingHolder(ViewDataBinding binding) {
			super(binding.getRoot());
			dataBinding = binding;
		}
	}

	public String getTag() {
		return mTag;
	}
}
