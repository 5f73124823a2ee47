package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

public class AnimatorUtils {
    // Prepends an idle animator lasting as long as the longest child so the set spans the full duration
    public static void playTogetherWithDuration(AnimatorSet animatorSet, List<Animator> animators) {
        int i = animators.size();
        long l = 0L;
        for (int j = 0;; j++) {
            if (j >= i) {
                ValueAnimator durationAnimator = ValueAnimator.ofInt(new int[]{0, 0});
                durationAnimator.setDuration(l);
                // This inserts into the caller's list, which must be modifiable. A child with a
                // 100 ms delay and 300 ms duration makes the idle span 400 ms.
                animators.add(0, durationAnimator);
                animatorSet.playTogether(animators);
                return;
            }
            Animator animator = animators.get(j);
            l = Math.max(l, animator.getStartDelay() + animator.getDuration());
        }
    }
}
