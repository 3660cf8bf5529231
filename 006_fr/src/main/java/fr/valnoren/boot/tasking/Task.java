package fr.valnoren.boot.tasking;

import java.time.LocalDateTime;

/**
 * An object which represents a task.
 */
public interface Task {

  /**
   * Returns the task creation date/time.
   * 
   * @return The task creation date/time.
   */
  LocalDateTime getCreatedAt();

  /**
   * Returns the identifier of the application where task is running at.
   * 
   * @return The identifier of the application where task is running at.
   */
  String getApplicationId();

  /**
   * Returns the result of the execution, if any.
   * 
   * @return The result of the execution.
   */
  Object getResult();

  /**
   * Returns the task start date/time.
   * 
   * @return The task start date/time.
   */
  LocalDateTime getStartedAt();

  /**
   * Returns the task end date/time.
   * 
   * @return The task end date/time.
   */
  LocalDateTime getEndedAt();

  /**
   * Returns the operation status.
   * 
   * @return The operation status.
   */
  ExecutionStatus getStatus();

  /**
   * Returns the error which caused the execution to fail, if any.
   * 
   * @return The error which caused the execution to fail, if any.
   */
  String getErrorMessage();
}
