/*
 * Click handler that closes the UI_Evaluation activity it was built with by calling its finish
 * method.
 */
package com.pelderio.smartvideophone;

import android.view.View;

final class EvaluationCloseListener implements View.OnClickListener {
    final UI_Evaluation evaluation;

    EvaluationCloseListener(UI_Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    public final void onClick(View v) {
        evaluation.finish();
    }
}
