/*
 * Binds the game fragment layout: bind looks up nine required child views under a LinearLayout
 * root and hands them to the constructor, which keeps only the root, the head view and the
 * find-game text. If any lookup returns null, bind throws a NullPointerException naming that
 * view's resource, so a layout missing any one of the nine never yields a binding.
 */
package com.brivatia.pgygame.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.brivatia.pgygame.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class FragmentGameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout headView;

  /**
   * Exposed under this name, though bind finds it through R.id.tv_find_game.
   */
  @NonNull
  public final TextView findGameText;

  /**
   * Takes all ten views so bind can pass every lookup result, but stores only rootView, headView
   * and findGameText; the other seven arguments are not kept.
   */
  public FragmentGameBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flSearch,
      @NonNull RelativeLayout headView, @NonNull LinearLayout llViewAdLayout,
      @NonNull MagicIndicator myGameMagicIndicator, @NonNull ViewPager myGameVp,
      @NonNull TextView tvAdTime, @NonNull TextView findGameText,
      @NonNull TextView tvSearchGameName, @NonNull TextView tvViewAd) {
    this.rootView = rootView;
    this.headView = headView;
    this.findGameText = findGameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGameBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the id just tried,
    // so control skips the return and falls to the error path below.
    missingId: {
      id = R.id.fl_search;
      FrameLayout flSearch = rootView.findViewById(id);
      if (flSearch == null) {
        break missingId;
      }

      id = R.id.head_view;
      RelativeLayout headView = rootView.findViewById(id);
      if (headView == null) {
        break missingId;
      }

      id = R.id.ll_view_ad_layout;
      LinearLayout llViewAdLayout = rootView.findViewById(id);
      if (llViewAdLayout == null) {
        break missingId;
      }

      id = R.id.my_game_magic_indicator;
      MagicIndicator myGameMagicIndicator = rootView.findViewById(id);
      if (myGameMagicIndicator == null) {
        break missingId;
      }

      id = R.id.my_game_vp;
      ViewPager myGameVp = rootView.findViewById(id);
      if (myGameVp == null) {
        break missingId;
      }

      id = R.id.tv_ad_time;
      TextView tvAdTime = rootView.findViewById(id);
      if (tvAdTime == null) {
        break missingId;
      }

      id = R.id.tv_find_game;
      TextView findGameText = rootView.findViewById(id);
      if (findGameText == null) {
        break missingId;
      }

      id = R.id.tv_search_game_name;
      TextView tvSearchGameName = rootView.findViewById(id);
      if (tvSearchGameName == null) {
        break missingId;
      }

      id = R.id.tv_view_ad;
      TextView tvViewAd = rootView.findViewById(id);
      if (tvViewAd == null) {
        break missingId;
      }

      // The cast requires the passed view to be a LinearLayout itself; any other root type throws
      // ClassCastException here, after all nine children were found.
      return new FragmentGameBinding((LinearLayout) rootView, flSearch, headView, llViewAdLayout,
          myGameMagicIndicator, myGameVp, tvAdTime, findGameText, tvSearchGameName, tvViewAd);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the layout element instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
