package com.valmeto.runtime.common.mapper;

import com.valmeto.runtime.common.appspec.AppSpecDependencyAllURLs;

/**
 * Turns the download locations the cloud gives for a package into the caller's own type.
 */
public interface DependencyURLsMapper<T> {

	T toEntity(AppSpecDependencyAllURLs dependencyURLs);
}
