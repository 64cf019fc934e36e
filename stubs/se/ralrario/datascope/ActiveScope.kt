// Stand-in for the maker's se.ralrario.datascope library: the scope that a read or write runs in.
package se.ralrario.datascope

interface ActiveScope
