/*
 * Fluent builder for a LookupEventsRequest. Each setter returns the builder so calls can chain,
 * and build passes any field left unset to the request constructor as null.
 */
package impl.aws.datasource;

public class LookupEventsRequestBuilder {

	private Long startTime;
	private Long endTime;
	private Integer maxResults;
	private String nextToken;
	
	
	
	public LookupEventsRequestBuilder setStartTime(Long startTime) {
		this.startTime = startTime;
		return this;
	}
	public LookupEventsRequestBuilder setEndTime(Long endTime) {
		this.endTime = endTime;
		return this;
	}
	public LookupEventsRequestBuilder setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}
	public LookupEventsRequestBuilder setNextToken(String nextToken) {
		this.nextToken = nextToken;
		return this;
	}
	public LookupEventsRequest build() {
		return new LookupEventsRequest(startTime, endTime, maxResults, nextToken);
	}
	
}
