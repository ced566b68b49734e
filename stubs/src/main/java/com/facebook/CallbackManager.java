// Stand-in for the Facebook SDK's callback manager: the host forwards onActivityResult to it and
// it hands the result to whatever was registered for that request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
