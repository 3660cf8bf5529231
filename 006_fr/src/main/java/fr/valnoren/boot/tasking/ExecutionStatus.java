package fr.valnoren.boot.tasking;

import fr.valnoren.boot.i18n.LocalizedEnum;

/**
 * The localized execution statuses.
 */
public enum ExecutionStatus implements LocalizedEnum {

  /**
   * Pending.
   */
  PENDING,

  /**
   * Running.
   */
  RUNNING,

  /**
   * Successful
   */
  SUCCESS,

  /**
   * Failed.
   */
  FAILURE
  ;
}
