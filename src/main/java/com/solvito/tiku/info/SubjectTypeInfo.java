/*
 * Serializable pair of a parent subject id and a subject name, set through the two-argument
 * constructor or directly through the public fields.
 */
package com.solvito.tiku.info;

public class SubjectTypeInfo implements java.io.Serializable
{

	private static final long serialVersionUID = 1L;

	public SubjectTypeInfo()
	{

	}

	public SubjectTypeInfo(int subjectParentId, String subjectName)
	{
		this.subjectParentId = subjectParentId;
		this.subjectName = subjectName;
	}

	public int subjectParentId;
	public String subjectName;
	
}
