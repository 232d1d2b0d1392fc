package app.core;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.hjq.language.MultiLanguages;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseLocalizedFragment extends DialogFragment {
   /**
    * Called when the fragment is attached to its context.
    */
   @Override
   public void onAttach(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Passes on the context returned by MultiLanguages.attach, so this fragment's resources
      // follow the language that library sets.
      super.onAttach(MultiLanguages.attach(context));
   }

}
