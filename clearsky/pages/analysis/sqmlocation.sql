select l.location, l.lat, l.long,
	max(greatest(r.mpsas_1, r.mpsas_2, r.mpsas_3, r.mpsas_4, r.mpsas_5)) as mmax,
	min(least(r.mpsas_1, r.mpsas_2, r.mpsas_3, r.mpsas_4, r.mpsas_5)) as mmin,
	avg((r.mpsas_1 + r.mpsas_2 + r.mpsas_3 + r.mpsas_4 + r.mpsas_5) / 5) as mmean
from mobilesqmreading r
join location l on l.id = r.location_id
join mobilesqm s on s.id = r.sqm_id
where extract(year from r.mdate) = {year} and extract(month from r.mdate) = {month}
group by l.id, l.location, l.lat, l.long
order by l.id
