/*
 * Compares the current and next specs, either of which may be absent, and returns the part of next
 * that is still to apply.
 */
package com.valmeto.saas.sluseragentconfig.specification;

import java.util.Optional;

import org.apache.log4j.Logger;

public class SpecificationDiff {
	Logger logger = Logger.getLogger("SpecificationDiff");
	Optional<ServerlessConfigSpecification> current;
	Optional<ServerlessConfigSpecification> next;

	public SpecificationDiff(Optional<ServerlessConfigSpecification> current, Optional<ServerlessConfigSpecification> next) {
		this.current = current;
		this.next = next;
	}
	public Optional<ServerlessConfigSpecification> diff() {
		// With both present, next is reduced in place against current. With only next present it
		// is returned whole. Without next the result is empty, even when current exists.
		if (this.current.isPresent() && this.next.isPresent()){
			return Optional.of(this.next.get().diff(this.current.get()));
		} else if (this.next.isPresent()) {
			logger.info("CurrentSpec is not present");
			return Optional.of(this.next.get());
		}
		logger.info("Current and Next specs are not present");
		return Optional.empty();
	}
}
