package fr.valnoren.boot.enterprise.entity;

import fr.valnoren.boot.enterprise.entity.business.CertificationStatement;
import fr.valnoren.boot.enterprise.entity.business.TurnoverStatement;
import fr.valnoren.boot.enterprise.entity.business.WorkforceStatement;

import java.util.List;

/**
 * <p>
 * Business information.
 * </p>
 */
public interface BusinessInfo {
  /**
   * <p>
   * Returns the set of turnover statements.
   * </p>
   * 
   * @return the set of turnover statements.
   */
  public List<TurnoverStatement> getTurnoverStatements();

  /**
   * <p>
   * Returns the set of workforce statements.
   * </p>
   * 
   * @return the set of workforce statements.
   */
  public List<WorkforceStatement> getWorkforceStatements();

  /**
   * <p>
   * Returns the set of certification statements.
   * </p>
   * 
   * @return the set of certification statements.
   */
  public List<CertificationStatement> getCertificationStatements();
}
