// Stand-in for the business platform's operation result (the platform can't be had): success, or
// the validation errors that stopped the operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperationResult {
    private final List<ValidateError> validateErrors = new ArrayList<>();

    public boolean isSuccess() {
        return validateErrors.isEmpty();
    }

    public void addError(String message) {
        validateErrors.add(new ValidateError(message));
    }

    public ValidateResult getValidateResult() {
        return new ValidateResult();
    }

    public class ValidateResult {
        public List<ValidateError> getValidateErrors() {
            return validateErrors;
        }
    }

    public static class ValidateError {
        private final String message;

        ValidateError(String message) {
            this.message = message;
        }

        public List<ValidateError> getAllErrorInfo() {
            return Collections.singletonList(this);
        }

        public String getMessage() {
            return message;
        }
    }
}
