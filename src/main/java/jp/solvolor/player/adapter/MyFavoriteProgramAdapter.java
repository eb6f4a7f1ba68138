/*
 * Shows saved programs as rows built from MyListProgramCell and forwards row, notification and
 * edit taps to a contract callback. Each bind compares the program's end time with the player's
 * pseudo time to mark past programs, and it passes first and last flags to the cell. The list is
 * kept by reference, so callers must notify the adapter after changing it.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.MyFavoriteProgramChildContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.view.MyListProgramCell;

public class MyFavoriteProgramAdapter extends RecyclerView.Adapter<MyFavoriteProgramAdapter.ViewHolder> {

	private List<SolvolorProgram.Item> programs;
	private Context context;
	private SolvolorFragmentEnv env;
	private MyFavoriteProgramChildContract mCallback;

	public MyFavoriteProgramAdapter(Context context, SolvolorFragmentEnv env, List<SolvolorProgram.Item> items, MyFavoriteProgramChildContract childContract) {
		this.programs = items;
		this.context = context;
		this.env = env;
		this.mCallback = childContract;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		MyListProgramCell mCell;

		public ViewHolder(MyListProgramCell view) {
			super(view.getView());
			this.mCell = view;
		}

		void onBind(final int position) {
			final SolvolorProgram.Item program = programs.get(position);


			final long pseudoTime = env.getSolvolor().getPlayStatus().getPseudoTime();
			// A program counts as past once its end time is at or before the pseudo time; for
			// example, time_end 1000 with pseudo time 1000 gives isPast true.
			final boolean isPast = program.time_end <= pseudoTime;

			mCell.setUpCell(env, program, isFirst(position), isLast(position), isPast);
			// getAdapterPosition is read at click time instead of capturing position, so a row
			// that moved after binding reports its current index.
			mCell.setCellClickListener(v -> mCallback.onButtonPlayClick(getAdapterPosition(), program));
			mCell.setNotificationBtnClickListener(v -> {
				// The icon is set from alarm_enabled as read before the callback runs, from the
				// program that was bound to the row.
				mCell.setNotificationImg(program.alarm_enabled);
				mCallback.onButtonNotificationClick(getAdapterPosition(), program);
			});
			mCell.setEditBtnClickListener(v -> mCallback.onButtonEditClick(getAdapterPosition(), program));

		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// A new cell is built for each holder; viewType is ignored because there is only one kind
		// of row.
		final MyListProgramCell cell = new MyListProgramCell(context);

		return new ViewHolder(cell);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.onBind(position);
	}

	@Override
	public int getItemCount() {
		return programs.size();
	}

	boolean isLast(int position) {
		// For an empty list getItemCount() - 1 is -1, which no bound position can equal.
		return position == getItemCount() - 1;
	}

	boolean isFirst(int position) {
		return position == 0;
	}

}
