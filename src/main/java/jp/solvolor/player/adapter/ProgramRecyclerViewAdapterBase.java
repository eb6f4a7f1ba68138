/*
 * Shared base for program list adapters: it keeps the fragment env, offers three holder types with
 * no bound views for subclasses to inflate into, and opens a bottom sheet for a program through
 * showAreaFreeRequireBottomSheet on the billing singleton. The position helpers rely on the
 * subclass item count.
 */
package jp.solvolor.player.adapter;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentLookUpResult;
import jp.solvolor.singleton.InAppBillingManager;

abstract class ProgramRecyclerViewAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	SolvolorFragmentEnv env;

	class EmptyViewHolder extends RecyclerView.ViewHolder {

		EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	class RecommendViewHolder extends RecyclerView.ViewHolder {

		RecommendViewHolder(View itemView) {
			super(itemView);
		}
	}

	class DescriptionViewHolder extends RecyclerView.ViewHolder {
		DescriptionViewHolder(View itemView) {
			super(itemView);
		}
	}

	ActCustomSchema getContext() {
		return env.act;
	}
	
	/**
	 * Uses SearchType.OTHER as the source when the caller gives none.
	 */
	void showDialogRequireRegister(String pageId, String areaId, SolvolorProgram.Item program) {
		showDialogRequireRegister(pageId, areaId, program, V6FragmentLookUpResult.SearchType.OTHER);
	}

	void showDialogRequireRegister(String pageId, String areaId,SolvolorProgram.Item program, V6FragmentLookUpResult.SearchType whereFrom) {
		FragmentManager fm = env.act.getSupportFragmentManager();
		// The event title passed to the sheet is built from the program's station id and start
		// time; the sheet also gets the current login state.
		String eventTitle = TreasureDataManager.formatEventTitleProgram(program.station_id, program.time_start);
		InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fm, env.getSolvolor().getLoginState(), eventTitle);
	}

	boolean isLast(int position) {
		// With zero items getItemCount minus one is -1, so no position counts as last.
		return position == (getItemCount() - 1);
	}

	boolean isFirst(int position) {
		return position == 0;
	}
}
