/*
 * Binds a feed of played songs into cards showing artwork, title, air date and hour, program title
 * and artist. Icons flag songs that have purchase links, artists in the ticket list, and goods
 * whose start time matches the song stamp. The purchase icon is always hidden when the hosting
 * fragment is the favorites on-air page. Tapping a card hands the song to the OnAir callback. A
 * null ticket or goods list leaves that icon as the recycled view had it.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.contract.OnAirContract;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.V6FragmentMyFavoriteOnAir;
import jp.solvolor.player.databinding.V6LvOaSongBinding;
import jp.solvolor.player.model.goods.ArtistGoods;

public class OnAirSongAdapter extends RecyclerView.Adapter<OnAirSongAdapter.OnAirSongViewHolder> {

	private Context context;

	private SolvolorFragmentEnv env;

	private SolvolorFeed.List list;
	private OnAirContract callback;
	private ArrayList<String> artistHasTicketList;
	private ArrayList<ArtistGoods> artistGoodsList;

	public OnAirSongAdapter(Context context, SolvolorFragmentEnv env, SolvolorFeed.List list, ArrayList<String> artistHasTicketList, ArrayList<ArtistGoods> artistGoodsList, OnAirContract callback) {
		this.context = context;
		this.env = env;
		this.list = list;
		this.artistHasTicketList = artistHasTicketList;
		this.artistGoodsList = artistGoodsList;
		this.callback = callback;

	}

	public class OnAirSongViewHolder extends RecyclerView.ViewHolder {

		private V6LvOaSongBinding binding;

		public OnAirSongViewHolder(V6LvOaSongBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}

		public V6LvOaSongBinding getBinding() {
			return binding;
		}
	}

	@Override
	public OnAirSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		V6LvOaSongBinding binding = V6LvOaSongBinding.inflate(LayoutInflater.from(context), parent, false);
		return new OnAirSongViewHolder(binding);
	}

	@Override
	public void onBindViewHolder(OnAirSongViewHolder holder, int position) {
		V6LvOaSongBinding songBinding = holder.getBinding();

		SolvolorFeed song = list.get(position);

		// Loading with the application context ties the request to the app rather than to the
		// fragment's lifecycle.
		Glide.with(env.context.getApplicationContext())
				.load(song.img)
				.into(songBinding.imageViewSong);

		songBinding.textViewSongName.setText(song.title);
		// The artist is cleared here and set only in the pre-draw listener below, so a recycled
		// card does not keep the previous artist until layout.
		songBinding.textViewArtistName.setText("");

		String date = SolvolorTime.formatSongTimeDate(SolvolorTime.parseFeedStamp(song.stamp));

		// The stamp is parsed once for the date part and again for the hour part, and the two are
		// joined with a space.
		String time = date + " " + SolvolorTime.formatSongTimeHour(SolvolorTime.parseFeedStamp(song.stamp));
		songBinding.textViewOADateStart.setText(time);

		if (!(env.getFragment() instanceof V6FragmentMyFavoriteOnAir)) {
			// The icon shows when either the amazon or recochoku field is non-empty; equals is
			// called on both, so both must be non-null.
			if (song.amazon.equals("") && song.recochoku.equals("")) {
				// 非表示
				songBinding.icProgramSong.setVisibility(View.GONE);
			} else {
				// 表示
				songBinding.icProgramSong.setVisibility(View.VISIBLE);
			}
		} else {
			songBinding.icProgramSong.setVisibility(View.GONE);
		}




		/**
		 * チケット情報のあるアーティストの場合アイコンを表示
		 */
		if(artistHasTicketList != null) {
			// Matching is exact string equality on the artist name.
			if(artistHasTicketList.indexOf(song.artist) != -1) {
				songBinding.icProgramSongTicket.setVisibility(View.VISIBLE);
			}else {
				songBinding.icProgramSongTicket.setVisibility(View.GONE);
			}
		}

		/**
		 * 放送時刻が一致するグッズがある場合アイコンを表示
		 */
		if(artistGoodsList != null) {
			// Each non-match hides the icon and the first match shows it and stops the loop; an
			// empty goods list leaves the recycled state untouched.
			for(ArtistGoods goods : artistGoodsList) {
				if(goods.getStartTime().equals(song.stamp)) {
					songBinding.icProgramSongGoogds.setVisibility(View.VISIBLE);
					break;
				}else {
					songBinding.icProgramSongGoogds.setVisibility(View.GONE);
				}
			}
		}



		/**
		 * リストの最初のカードにはmargintopを持っておく
		 */
		if (position == 0) {
			songBinding.topMargin.setVisibility(View.VISIBLE);
		} else {
			songBinding.topMargin.setVisibility(View.GONE);
		}

		// Only the last card gets the bottom spacer; for example, with 5 songs that is position 4.
		if (position == getItemCount() - 1) {
			songBinding.bottomMargin.setVisibility(View.VISIBLE);
		} else {
			songBinding.bottomMargin.setVisibility(View.GONE);
		}

		// 購入アイコンの幅が確定してからアーティスト名の最大幅を決める
		songBinding.purchaseIconContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// For example, a 300px container, an 80px icon container and an 8px right margin
				// give a max width of 212px.
				int maxWidth = songBinding.artistNameContainer.getWidth()
						- (songBinding.purchaseIconContainer.getWidth() + ((ViewGroup.MarginLayoutParams) songBinding.textViewArtistName.getLayoutParams()).rightMargin);
				songBinding.textViewArtistName.setMaxWidth(maxWidth);
				songBinding.textViewArtistName.setText(song.artist);
				// The listener removes itself after the first pre-draw, so the width is computed
				// once per bind; returning true lets that frame draw.
				songBinding.purchaseIconContainer.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Rows without artwork get a light background fill in place of an image.
		if (song.img == null || song.img.equals("")) {
			songBinding.imageViewSong.setBackgroundColor(0xfffafafa);
		}

		songBinding.textViewOAProgram.setText(song.program_title);

		songBinding.oaSongContainer.setOnClickListener(v -> {
			callback.onOnAirShowMoreMenuClick(song);
		});

	}

	@Override
	public int getItemCount() {
		// A null feed counts as an empty list.
		return list == null ? 0 : list.size();
	}


}
