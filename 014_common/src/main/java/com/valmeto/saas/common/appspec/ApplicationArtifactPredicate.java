/*
 * Decides whether an artifact name passes a filter built from an optional include set, an optional
 * exclude set and a flag that inverts the sense of the test. getOptionalList turns an empty set
 * into Optional.empty(), so an empty set behaves as if no list were given.
 */
package com.valmeto.saas.common.appspec;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class ApplicationArtifactPredicate implements Predicate<String>{
	private boolean includePredicate;
	private Optional<Set<String>> excludeList;
	private Optional<Set<String>> includeList;
	
	public ApplicationArtifactPredicate(boolean includePredicate, 
			Optional<Set<String>> excludeList, Optional<Set<String>> includeList) {
		super();
		this.includePredicate = includePredicate;
		this.excludeList = excludeList;
		this.includeList = includeList;
	}

	/*
	 * The include list takes precedence over the exclude list; with neither
	 * present the result is includePredicate itself.
	 */
	@Override
	public boolean test(String artifactName) {
	
		// With includePredicate false every outcome flips: a name in the include set yields false,
		// and a name in the exclude set yields true.
		boolean result = this.includeList.map(il -> {
			return includePredicate ? il.contains(artifactName) : !il.contains(artifactName);
		}).orElse(this.excludeList.map(el -> {
			return includePredicate ? !el.contains(artifactName) : el.contains(artifactName);
		}).orElse(includePredicate));
		return result;
	}
	
	public static Optional<Set<String>> getOptionalList(Set<String> list){
		return list.size() > 0 ? Optional.of(list) : Optional.empty();
	}
	
}
