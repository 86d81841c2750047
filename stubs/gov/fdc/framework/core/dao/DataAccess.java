/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): SQL with ? parameters.
 */
package gov.fdc.framework.core.dao;

import java.util.List;

public interface DataAccess {

	int update(String sql, Object[] params) throws Exception;

	int insert(String sql, Object[] params) throws Exception;

	/** @return one Map a row, keyed by column label */
	List queryForList(String sql, Object[] params) throws Exception;
}
