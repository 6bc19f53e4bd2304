/*
 * Receives the outcome of a data request: onSuccess with the parsed DataObject, or onFailure with
 * a DataError.
 */
package com.braririx.data.API;

import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;

public interface CallbackInterface {
    void onSuccess(DataObject dataObject);

    void onFailure(DataError error);
}
