/*
 * Holds the four parameters of one LookupEvents request body. Jackson writes each one through its
 * annotated getter under a capitalised property name, and the class-level NON_NULL rule drops any
 * property that is null, so a request built with a null nextToken sends no NextToken key at all.
 */
package impl.aws.datasource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON body of the LookupEvents call: times in epoch seconds, and unset properties left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LookupEventsRequest {

	/**
	 * The types are boxed so that null can mean unset and be left out of the written JSON.
	 */
	private Long startTime;
	private Long endTime;
	private Integer maxResults;
	private String nextToken;

	public LookupEventsRequest(Long startTime, Long endTime, Integer maxResults, String nextToken) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.maxResults = maxResults;
		this.nextToken = nextToken;
	}

	@JsonProperty("StartTime")
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	@JsonProperty("EndTime")
	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	@JsonProperty("MaxResults")
	public Integer getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
	}

	@JsonProperty("NextToken")
	public String getNextToken() {
		return nextToken;
	}

	public void setNextToken(String nextToken) {
		this.nextToken = nextToken;
	}
}
